package bios.report.engine.output.fillin;

/**
 * Reference to a single cell being filled in by the report engine.
 *
 * <p>A cell key consists of the sheet name and an index text, joined by an
 * encoded separator; the index text holds integers separated by {@code _}.</p>
 */
public class CellRef {

    private String fullKey;
    private String sheet;
    private int[] indices;
    private String indexText;
    private String source;
    private Object value;
    private boolean enabled;               // whether this ref is active

    // Toggled by FillinBuilder#buildRows when ReportConfig.strictMode is set
    public static boolean guard = false;

    // XOR-encoded separator between sheet name and index text
    private static String separator;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            switch (i % 5) {
                case 0: chars[i] = (char) (chars[i] ^ 45); break;
                case 1: chars[i] = (char) (chars[i] ^ 39); break;
                case 2: chars[i] = (char) (chars[i] ^ 64); break;
                case 3: chars[i] = (char) (chars[i] ^ 101); break;
                default: chars[i] = (char) (chars[i] ^ 122); break;
            }
        }
        separator = new String(chars).intern();
    }

    public CellRef(String fullKey, String source) {

        enabled = true;
        this.fullKey = fullKey;

        String[] parts = fullKey.split(separator);
        this.sheet = parts[0];
        this.indexText = parts[1];

        String[] indexParts = indexText.split("_");
        this.indices = new int[indexParts.length];
        for (int i = 0; i < indices.length; i++) {
            this.indices[i] = Integer.parseInt(indexParts[i]);
        }

        this.source = source;
    }

    // --- Getters / Setters ---

    public String getFullKey() { return fullKey; }
    public String getSheet() { return sheet; }
    public String getIndexText() { return indexText; }
    public int[] getIndices() { return indices; }
    public String getSource() { return source; }
    public Object getValue() { return value; }
    public void setValue(Object value) { this.value = value; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }

    // --- Index comparison ---

    // Compares the indices over their common length
    public boolean matches(CellRef other) {

        int minLen = Math.min(this.indices.length, other.getIndices().length);
        for (int i = 0; i < minLen; i++) {
            if (indices[i] != other.getIndices()[i]) {
                return false;
            }
        }
        return true;
    }
}
