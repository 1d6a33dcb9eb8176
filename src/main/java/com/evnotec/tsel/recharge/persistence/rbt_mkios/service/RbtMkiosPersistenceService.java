package com.evnotec.tsel.recharge.persistence.rbt_mkios.service;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Reads the MKIOS endpoints of table mkios_endpoint.
 */
public class RbtMkiosPersistenceService {

	private final DataSource dataSource;

	public RbtMkiosPersistenceService(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	/**
	 * Returns the endpoint address stored for exactly this MSISDN, or null when there is none.
	 */
	public String retrieveMkiosEndpointByMsisdn(String msisdn) {
		try (Connection connection = this.dataSource.getConnection();
				PreparedStatement statement = connection
						.prepareStatement("SELECT endpoint FROM mkios_endpoint WHERE msisdn = ?")) {
			statement.setString(1, msisdn);
			try (ResultSet resultSet = statement.executeQuery()) {
				return resultSet.next() ? resultSet.getString(1) : null;
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Cannot read the endpoint of " + msisdn, e);
		}
	}
}
