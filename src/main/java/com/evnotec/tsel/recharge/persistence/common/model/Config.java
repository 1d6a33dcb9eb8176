/*
 * Wraps one config_value, which may itself be null, as ConfigService reads it.
 */
package com.evnotec.tsel.recharge.persistence.common.model;

/**
 * A stored setting.
 */
public class Config {

	private final String value;

	public Config(String value) {
		this.value = value;
	}

	public String getValue() {
		return this.value;
	}
}
