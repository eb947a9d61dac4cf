/* Stand-in for the TWMAd SDK (an ad service, not served): the targeting of one request. */
package com.taiwanmobile.pt.adp.view;

import java.util.Date;

public class TWMAdRequest {
	public enum Gender { MALE, FEMALE, UNKNOWN }

	public enum ErrorCode { NO_FILL, INVALID_REQUEST }

	Date birthday;
	int age;
	Gender gender;

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public void setGender(Gender gender) {
		this.gender = gender;
	}
}
