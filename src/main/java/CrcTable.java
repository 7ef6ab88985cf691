/**
 * Fills a private 256-entry CRC-32 lookup table in its constructor: each index is shifted right
 * once per bit, eight times, and XORed with the polynomial whenever the bit shifted out was 1.
 */
final class CrcTable {
    private int[] table;

    public CrcTable() {
        byte[] magic = new byte[] { -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 0, 0, 0, 0, 0, 8, 3, 0, 0, 0
        };
        byte[] end = new byte[] { 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126
        };
        // CRC-32 lookup table (reflected polynomial 0xEDB88320)
        table = new int[256];
        for (int i = 0; i < 256; ++i) {
            int c = i;
            int k = 8;
            while (--k >= 0) {
                if ((c & 1) != 0) {
                    c = -306674912 ^ c >>> 1;
                } else {
                    c >>>= 1;
                }
            }
            table[i] = c;
        }
    }
}
