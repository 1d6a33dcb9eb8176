/*
 * Looks up one setting by key in table config, opening a connection per call and turning an
 * SQLException into an IllegalStateException.
 */
package com.evnotec.tsel.recharge.persistence.common.service;

import com.evnotec.tsel.recharge.persistence.common.model.Config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Reads the settings of table config.
 */
public class ConfigService {

	private final DataSource dataSource;

	public ConfigService(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Returns the setting stored under the key, or null when there is none.
	 */
	public Config getConfig(String key) {
		try (Connection connection = this.dataSource.getConnection();
				PreparedStatement statement = connection
						.prepareStatement("SELECT config_value FROM config WHERE config_key = ?")) {
			statement.setString(1, key);
			try (ResultSet resultSet = statement.executeQuery()) {
				// Only the first row is read if several match the key. A row whose value is null
				// gives a Config holding null, which differs from the null returned when no row
				// matches.
				return resultSet.next() ? new Config(resultSet.getString(1)) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read setting " + key, e);
		}
	}
}
