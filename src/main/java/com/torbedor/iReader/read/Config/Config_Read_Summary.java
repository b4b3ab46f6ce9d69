package com.torbedor.iReader.read.Config;

/** One entry of a theme, style or layout chooser: its settings file and its thumbnail path. */
public class Config_Read_Summary {
	public String file;
	public String thumb;
}
