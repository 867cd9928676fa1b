package events;

/**
 * A failed database read (Firebase's DatabaseError shape).
 */
public class DbError {
    private final int code;
    private final String message;

    public DbError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
