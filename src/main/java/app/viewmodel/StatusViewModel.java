package app.viewmodel;

/**
 * The dialpad's state: whether it is open, and the digits typed.
 */
public class StatusViewModel extends DefaultViewModel {
}
