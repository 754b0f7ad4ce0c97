/*
 * Scrambles bytes in place with a repeating key: each byte is rotated and XORed with key[position
 * % keyLength]. The position advances by one per byte, so encrypt and decrypt must start from the
 * same position to match; seek, reset and cycle move that position.
 */
package app.shape;

import CI.SI;
import CI.X_2;
import CI.JD;
import CI.KB;
import R.StreamCipher;

public class KeyStreamCipher extends JD implements StreamCipher, Cloneable {

    private KeyStreamCipher() {
    }

    public void copy(X_2 obj, SI group) {
        KeyStreamCipher c = (KeyStreamCipher) obj;
        // Allocates a new array and copies the key into it, so the two instances do not share key
        // bytes.
        key = new byte[c.key.length];
        System.arraycopy(c.key, 0, key, 0, key.length);
        keyLength = c.keyLength;
        position = c.position;
    }

    public KeyStreamCipher(byte[] key, int length) {
        init(key, length);
    }

    public void init(byte[] key, int length) {
        this.key = key;
        keyLength = length;
        position = 0;
    }

    public void cycle(int offset) {
        position += offset;
    }

    public void encrypt(byte[] data, int offs, int size) {
        int c;
        for (int i = offs; i < size; i++) {
            c = data[i] & 0xff;
            // rotate the byte left by 5 bits, then mix in the key stream
            data[i] = (byte) ((c << 5 | c >>> 3) ^ key[(position++) % keyLength]);
        }
    }

    public void decrypt(byte[] data, int offs, int size) {
        int c;
        for (int i = offs; i < size; i++) {
            // Reverses encrypt's steps: XOR first, then rotate left by 3, which undoes an 8-bit
            // left rotation by 5; 0x01 rotates to 0x20, and 0x20 rotates back to 0x01.
            c = (data[i] ^ key[(position++) % keyLength]) & 0xff;
            data[i] = (byte) (c << 3 | c >>> 5);
        }
    }

    public void seek(int offset) {
        position = offset;
    }

    public void reset() {
        seek(0);
    }

    public KB newInstance(SI group) {
        return new KeyStreamCipher();
    }

    private byte[] key;

    private int keyLength;

    private int position;
}
