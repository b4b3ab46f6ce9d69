/*
 * Declares the callbacks through which a reading-settings change reaches its implementer, one
 * method per setting, each taking the new value directly. styleTo, themeTo and layoutTo instead
 * take a path, and layoutTo also takes an int durChp. The interface holds no state and fixes no
 * call order, so each implementer decides how a change is applied.
 */
package com.torbedor.iReader.read.Config;

public interface IConfigChange {
    public void sizeIn();
    
    public void sizeOut();
    
    public void sizeTo(int size);
    
    public void sizeToLevel(int level);
    
    public void lineSpaceTo(float lineSpace);
    
    public void sectSpaceTo(float sectSpace);
    
    public void indentCharTo(float indentChar);
    
    public void paddingLRTo(int padding);
    
    public void paddingTBTo(int padding);
    
    public void bgColorTo(int color);
    
    public void fontColorTo(int color);
    
    public void fontFamilyTo(String fontFamily);
    
    public void useBgImg(boolean us);
    
    public void bgImgTo(String path);
    
    public void brightnessTo(float brightness);
    
    public void enableAutoBrightness(boolean us);
    
    public void enableShowSysBar(boolean us);
    
    public void enableRealBook(boolean us);
    
    public void enableShowInfoBar(boolean us);
    
    // config style theme layout
    public void styleTo(String path);
    
    public void themeTo(String path);
    
    public void layoutTo(String path, int durChp);
}
