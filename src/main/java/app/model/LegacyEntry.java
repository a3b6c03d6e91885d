package app.model;

/**
 * Task entry kept for TaskStore's legacy branch.
 */
public class LegacyEntry extends TaskItem {
}
