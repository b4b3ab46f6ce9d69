package app.http;

public class PacketCodec {

    public static final short VERSION = 1;
    public static final short HEADER_SIZE = 8;
    public static final short FLAG_FIRST = 0x01;
    public static final short FLAG_HAS_LENGTH = 0x02;
    public static final short FLAG_LAST = 0x04;
    private static final int ITR = 6623931;
    private static final int ITR_RAND = 215065;

    public byte header[];
    public int key;
    public boolean initialized;

    public PacketCodec() {
        header = new byte[HEADER_SIZE];
    }

    public void reset() {
        key = 0;
    }

    public static void writeInt(byte[] data, int offset, int n) {
        data[offset + 0] = (byte) (n & 0x000000ff);
        data[offset + 1] = (byte) ((n >>> 8) & 0x000000ff);
        data[offset + 2] = (byte) ((n >>> 16) & 0x000000ff);
        data[offset + 3] = (byte) (n >>> 24);
    }

    public static void writeShort(byte[] data, int offset, short n) {
        data[offset + 0] = (byte) (n & 0x00ff);
        data[offset + 1] = (byte) ((n >>> 8) & 0x00ff);
    }

    public static int readInt(byte[] data, int offset) {
        return (data[offset + 3] & 0xff) << 24
                | (data[offset + 2] & 0xff) << 16
                | (data[offset + 1] & 0xff) << 8
                | (data[offset] & 0xff);
    }

    public static short readShort(byte[] data, int offset) {
        return (short) (
                (data[offset + 1] & 0xff) << 8
                        | (data[offset] & 0xff)
        );
    }

    public static byte[] buildPacket(byte[] data, boolean encrypted) {
        byte[] packet = new byte[data.length + HEADER_SIZE];
        int pos = 0;
        packet[pos++] = VERSION;
        packet[pos++] = HEADER_SIZE;
        short flags = 0;
        if (encrypted) {
            flags |= FLAG_FIRST;
        }
        writeShort(packet, pos, flags);
        pos += 2;
        int key = 572146543;
        writeInt(packet, pos, key);
        pos += 4;
        System.arraycopy(data, 0, packet, HEADER_SIZE, data.length);
        if (encrypted) {
            encryptInPlace(packet, HEADER_SIZE, data.length, key);
        } else {
            System.arraycopy(data, 0, packet, HEADER_SIZE, data.length);
        }
        return packet;
    }

    public static int decryptInPlace(byte[] buffer, int start, int count, int key) {
        for (int i = start; i < start + count; ++i) {
            key = key * ITR_RAND + ITR;
            byte b = (byte) ~(byte) (buffer[i] ^ (byte) ((key >>> 16) & 0xFF));
            buffer[i] = (byte) ((((byte) (b & 0x07) & 0xFF) << 5) | (((byte) (b & 0x38) & 0xFF) >>> 1) | (((byte) (b & 0xC0) & 0xFF) >>> 6));
        }
        return key;
    }

    public static int encryptInPlace(byte[] buffer, int start, int count, int key) {
        for (int i = start; i < start + count; ++i) {
            int b = (byte) ~((byte) (((buffer[i] & 0x03) & 0xFF) << 6) | (byte) (((buffer[i] & 0x1C) & 0xFF) << 1) | (byte) (((buffer[i] & 0xE0) & 0xFF) >>> 5));
            buffer[i] = (byte) (b ^ (byte) (((key = key * ITR_RAND + ITR) >>> 16) & 0xFF));
        }
        return key;
    }

}
