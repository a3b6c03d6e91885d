package app.contacts;

/**
 * A caller as the contacts know it: name, number, photo and contact id (0 when not a contact).
 */
public class ContactInfo {
    public String name;
    public String photoUri;
    public long id;
    /**
     * The number is fixed at construction; name, photo and id can be changed later.
     */
    private final String phoneNumber;

    public ContactInfo(String name, String phoneNumber, String photoUri, long id) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.photoUri = photoUri;
        this.id = id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
