/*
 * Holds one contact's id, name and phone number as strings, set once in the constructor and read
 * back only through getters.
 */
package com.calsanix.securealert;

/**
 * One row of the contacts database.
 */
public class Contact {
	private String id;
	private String name;
	private String phoneNumber;

	public Contact(String id, String name, String phoneNumber) {
		this.id = id;
		this.name = name;
		this.phoneNumber = phoneNumber;
	}

	public String getID() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}
}
