package app.util;

public final class PackedLong {

    public long bits = 0;

    public PackedLong() {
    }

    public final long getBits() {
        return bits;
    }

    public final boolean isBitSet(int i) {
        return 1 == getByte(i);
    }

    public final int getByte(int i) {
        return (int) ((bits >> (i << 3)) & 255);
    }

    public final void setBits(long j) {
        bits = j;
    }

    public final void setByte(int i, int i2) {
        int i3 = i << 3;
        long j = ((long) 255) << i3;
        long j2 = bits & (~j);
        bits = j2;
        bits = j2 | (((long) (i2 & 255)) << i3);
    }

    public final void setBit(int i, boolean z) {
        setByte(i, z ? 1 : 0);
    }

    public PackedLong(long bits) {
        this.bits = bits;
    }

}
