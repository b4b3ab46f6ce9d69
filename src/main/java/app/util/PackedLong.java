/*
 * Packs eight byte-sized slots into one long, with slot i at bits 8i to 8i+7. setBit writes 1 or 0
 * into a slot, and isBitSet is true only when the slot holds exactly 1.
 */
package app.util;

public final class PackedLong {

    public long bits = 0;

    public PackedLong() {
    }

    public final long getBits() {
        return bits;
    }

    public final boolean isBitSet(int index) {
        return 1 == getByte(index);
    }

    public final int getByte(int index) {
        return (int) ((bits >> (index << 3)) & 255);
    }

    public final void setBits(long value) {
        bits = value;
    }

    /**
     * Clearing before OR-ing stops old bits surviving; value is cut to 8 bits, so 0x1FF stores
     * 0xFF.
     */
    public final void setByte(int index, int value) {
        int shift = index << 3;
        long mask = ((long) 255) << shift;
        long cleared = bits & (~mask);
        bits = cleared;
        bits = cleared | (((long) (value & 255)) << shift);
    }

    public final void setBit(int index, boolean set) {
        setByte(index, set ? 1 : 0);
    }

    public PackedLong(long bits) {
        this.bits = bits;
    }

}
