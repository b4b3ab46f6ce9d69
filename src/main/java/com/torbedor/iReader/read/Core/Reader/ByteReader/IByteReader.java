package com.torbedor.iReader.read.Core.Reader.ByteReader;

import com.torbedor.iReader.read.Core.Class.ReadResult;

/**
 * Contract for charset readers: seek may move the offset to a character boundary and returns it;
 * readStr decodes from the current position.
 */
public interface IByteReader {
    /**
     * 将指针seek到pos
     *
     * @param pos seek到文件开始多少字节
     * @return 返回修正后实际跳转到位置
     */
    public int seek(int pos);

    /**
     * 读取从当前指针点开始，指定长度的字节内容
     *
     * @param len 指定长度
     * @return 返回读取到的字节内容
     */
    public ReadResult readStr(String charsetName, int len);
}
