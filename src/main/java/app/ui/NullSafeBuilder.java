/*
 * Accumulates character sequences in a StringBuilder, appending an empty string in place of null
 * so no "null" text appears. Calls chain because append returns this.
 */
package app.ui;

public final class NullSafeBuilder {
    private StringBuilder buffer;
    private String nullReplacement;

    public NullSafeBuilder() {
        buffer = new StringBuilder();
        nullReplacement = "";
    }

    public NullSafeBuilder append(CharSequence sequence) {
        if (sequence == null) {
            buffer.append(nullReplacement);
        } else {
            buffer.append(sequence);
        }
        return this;
    }

    public int length() {
        return buffer.length();
    }

    @Override
    public String toString() {
        return buffer.toString();
    }
}
