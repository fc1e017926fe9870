/*
 * Three user roles, each returning its own code from getUserType; every constant returns an empty
 * combine type, while the enum's base methods return null.
 */
package com.solvevan.pinche.activity;

public enum PRoleType {
	PASSENGER {
		public String getUserType() {
			return "2";
		}

		public String getCombineType() {
			return "";
		}
	},
	DRIVER {
		public String getUserType() {
			return "1";
		}

		public String getCombineType() {
			return "";
		}
	},
	PASSENGERSAME {
		public String getUserType() {
			return "3";
		}

		public String getCombineType() {
			return "";
		}
	};

	public String getUserType() {
		return null;
	}

	public String getCombineType() {
		return null;
	}
}
