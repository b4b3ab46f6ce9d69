package com.torbedor.iReader.sign;

/**
 * 推书接口返回的 body（书架推书卡片），原样交给回调
 */
public class Task20OtherData {
}
