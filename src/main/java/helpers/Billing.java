package helpers;

/** Holds the error raised when an encrypted value can't be decrypted. */
public class Billing {

    public static class DecryptionException extends Exception {
        public DecryptionException(String message) {
            super(message);
        }
    }
}
