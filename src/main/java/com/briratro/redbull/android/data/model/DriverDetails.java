/*
 * Holds one driver's profile as plain mutable fields (name, license, home terminal, employee id,
 * contact details, time zone, language, version and a free-form attribute map) with no validation
 * or defaults beyond Java's null and 0.
 */
package com.briratro.redbull.android.data.model;

import java.util.Map;

public final class DriverDetails {
	private String firstName;

	private String lastName;
	private String licenseNumber;
	private String licenseState;
	private String homeTerminal;
	private int employeeId;
	private String email;
	private String phone;
	private String timeZone;
	/**
	 * Untyped map of extra attributes, stored and returned as the same reference, so a caller
	 * changing the map also changes what this object holds.
	 */
	private Map extraAttributes;
	private String language;
	/**
	 * Starts at 0 until setVersion is called; nothing here increments it.
	 */
	private int version;

	public final String getFirstName() {
		return firstName;
	}

	public final void setEmployeeId(int employeeId) {
		this.employeeId = employeeId;
	}

	public final void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public final void setExtraAttributes(Map extraAttributes) {
		this.extraAttributes = extraAttributes;
	}

	public final String getLastName() {
		return lastName;
	}

	public final void setVersion(int version) {
		this.version = version;
	}

	public final void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public final String getLicenseNumber() {
		return licenseNumber;
	}

	public final void setLicenseNumber(String licenseNumber) {
		this.licenseNumber = licenseNumber;
	}

	public final String getLicenseState() {
		return licenseState;
	}

	public final void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
	}

	public final String getHomeTerminal() {
		return homeTerminal;
	}

	public final void setHomeTerminal(String homeTerminal) {
		this.homeTerminal = homeTerminal;
	}

	public final int getEmployeeId() {
		return employeeId;
	}

	/**
	 * Stores the address and returns the same argument, so a call can set the field and pass the
	 * value on in one expression.
	 */
	public final String updateEmail(String email) {
		this.email = email;
		return email;
	}

	public final String getEmail() {
		return email;
	}

	public final void setPhone(String phone) {
		this.phone = phone;
	}

	public final String getPhone() {
		return phone;
	}

	public final void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public final Map getExtraAttributes() {
		return extraAttributes;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getTimeZone() {
		return timeZone;
	}

	public final String getLanguage() {
		return language;
	}

	public final int getVersion() {
		return version;
	}
}
