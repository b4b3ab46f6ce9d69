package model;

import java.util.List;

import app.model.AlreBex;

/**
 * 云书架：版本号与云端书籍列表
 */
public class ShelfInfo {
    public String version;
    public List<AlreBex> cloudBooks;
}
