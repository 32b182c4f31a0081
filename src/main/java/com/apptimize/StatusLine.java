package com.apptimize;

import java.net.ProtocolException;

/**
 * A parsed status line: a status code and an optional reason phrase.
 */
public final class StatusLine {
    private static final String[] LOOKUP = {"HįĖŮĮįċ", "ĉŮĆŅŁŤļİĶW", "IĒĬŮĆŅŁŤĮŭŁłďĒİŌLīí", "ĉŮĆŅŁŤ", "IĒŌĉ", "īŦİĬĉŅŕĮŮĆŅŁŤļİĶW", ""};

    public final int statusCode;
    public final String reasonPhrase;
    public StatusLine(int statusCode, String reasonPhrase) {
        this.statusCode = statusCode;
        this.reasonPhrase = reasonPhrase;
    }
    /**
     * Parses a status line into its code and reason phrase; returns null for null input.
     */
    public static StatusLine parse(String statusLine) {
        try {
            int mode = ParseMode.value;
            // Determine where the three-digit status code starts.
            int codeStart;
            if (statusLine == null) {
                return null;
            }
            if (statusLine.startsWith(LOOKUP[3])) {
                codeStart = 9;
                if (statusLine.length() < 9 || statusLine.charAt(8) != ' ') {
                    throw new ProtocolException(LOOKUP[5] + statusLine);
                }
                if (mode != 0) {
                    throw new ProtocolException(LOOKUP[0] + statusLine);
                }
            } else if (statusLine.startsWith(LOOKUP[4])) {
                codeStart = 4;
                if (mode != 0) {
                    throw new ProtocolException(LOOKUP[0] + statusLine);
                }
            } else {
                throw new ProtocolException(LOOKUP[0] + statusLine);
            }

            // Parse the status code and split out the optional reason phrase.
            if (statusLine.length() < codeStart + 3) {
                throw new ProtocolException(LOOKUP[6] + statusLine);
            }
            int statusCode;
            String reasonPhrase;
            try {
                statusCode = Integer.parseInt(statusLine.substring(codeStart, codeStart + 3));
                reasonPhrase = "";
            } catch (NumberFormatException e) {
                throw new ProtocolException(LOOKUP[1] + statusLine);
            }

            // A reason phrase follows the code
            if (statusLine.length() > codeStart + 3) {
                if (statusLine.charAt(codeStart + 3) != ' ') {
                    throw new ProtocolException(LOOKUP[2] + statusLine);
                }
                reasonPhrase = statusLine.substring(codeStart + 4); // skip the separating space
            }
            return new StatusLine(statusCode, reasonPhrase);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }
    @Override public String toString() {
        StringBuilder result = new StringBuilder();
        result.append(statusCode);
        if (reasonPhrase != null) {
            result.append(' ').append(reasonPhrase);
        }
        return result.toString();
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
