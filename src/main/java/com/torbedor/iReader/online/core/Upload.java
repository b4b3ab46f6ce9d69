/*
 * Sends a file as a multipart/form-data POST through an HttpChannel, either whole or as one
 * 1024-byte chunk per start call. init measures the file, decides on chunking from the network
 * type and attaches an UploadHttpEventListener, so it must come before start and cancel. Each
 * start call builds one body from a form header, the next slice of the file and the closing
 * boundary, then advances chunkIndex.
 */
package com.torbedor.iReader.online.core;

import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.http.HttpChannel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.UnsupportedEncodingException;

/**
 * 文件上传
 * 
 * 
 */
public class Upload {

    private HttpChannel channel;

    /** 文件路径 */
    String              filePath;

    /** 文件大小 */
    private int         fileSize;

    /**
     * Set by init from the caller's flag.
     */
    boolean             isChunked;

    /** 块数 */
    int                 chunkCount;

    /** 已经传送的块数 */
    int                 chunkIndex;

    /** 最后一组块的大小 */
    private int         lastChunkSize;

    /**
     * Body of the current request. It is left null when encoding or the file read fails, and start
     * then sends nothing.
     */
    private byte[]      requestData;

    public void cancel() {
        channel.cancel();
    }

    public void init(String strFilePath, boolean isUploadChunked) {
        filePath = strFilePath;
        isChunked = isUploadChunked;
        fileSize = (int) FILE.getSize(filePath);

        // Chunk counts are computed only for network types 0 and 2. Otherwise chunkCount stays 0
        // on a fresh Upload, and 0 means the whole file goes in one request.
        if (Device.getNetType() == 0
                || Device.getNetType() == 2) {
            // A 2500-byte file gives 2 full chunks with 452 bytes left over, so chunkCount becomes
            // 3 and the last chunk is 452 bytes.
            chunkCount = fileSize / (1024);
            chunkIndex = 0;
            lastChunkSize = fileSize % (1024);
            if (lastChunkSize != 0) {
                chunkCount++;
            }
        }

        channel = new HttpChannel();
        channel.setOnHttpEventListener(new UploadHttpEventListener(this));
    }

    public void start() {
        String strUrl = URL.appendURLParam("") + "";
        // boundary
        String strBoundary = "--------------7d36a775328171";
        String strBoundary2 = "\r\n--" + strBoundary + "--";
        requestData = null;
        buildData: {
            // 组合数据
            // 1,头
            String strHeader = "--" + strBoundary + "\r\n";
            strHeader += "Content-Disposition: form-data;name=\"userfile\";filename=\""
                    + FILE.getName(filePath)
                    + "\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n";

            byte[] tempBuf1, tempBuf2;
            try {
                tempBuf1 = strHeader.getBytes("UTF-8");
            } catch (Exception e) {
                LOG.E("Upload", "Encoding error 1");
                break buildData;
            }

            // 2,文件内容
            int sizeTemp = 0;
            // Sets the size of this request's file slice: the whole file when not chunked,
            // lastChunkSize on the final chunk, and 1024 otherwise.
            if (chunkCount == 0) // 文件完整一起传
            {
                sizeTemp = fileSize;
            } else if (chunkCount == chunkIndex + 1) {
                sizeTemp = lastChunkSize;
            } else {
                sizeTemp = (1024);
            }

            // 组合
            requestData = new byte[tempBuf1.length + sizeTemp + strBoundary2.length()];
            int dest = 0;
            System.arraycopy(tempBuf1, 0, requestData, dest, tempBuf1.length);
            dest += tempBuf1.length;
            // chunkIndex shifted left by 10 equals chunkIndex times 1024, which is the file offset
            // of this chunk. The slice is read directly into requestData just after the header.
            if (FILE.readData(
                    filePath,
                    (chunkIndex << 10),
                    sizeTemp,
                    requestData,
                    dest)) {
                dest += sizeTemp;
                // Advanced only after a successful read, so the next start call sends the
                // following chunk.
                chunkIndex++;

                // 3,尾
                try {
                    tempBuf2 = strBoundary2.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    requestData = null;
                    LOG.E("Upload", "Encoding error 2");
                    break buildData;
                }
                System.arraycopy(tempBuf2, 0, requestData, dest, tempBuf2.length);
            } else {
                requestData = null;
            }
        }

        if (requestData != null) {
            // The boundary in this header must match the one written into the body parts above.
            channel.setRequestProperty(
                    "Content-Type",
                    "multipart/form-data;boundary=" + strBoundary);
            channel.getUrlString(strUrl, requestData);
        }
    }

};
