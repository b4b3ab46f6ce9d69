package com.torbedor.iReader.account;

/** The experience a user gained in one hour of the day, as the server reports it (a number as text). */
public class HourlyExperience {
	public String experience;
}
