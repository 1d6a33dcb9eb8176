/*
 * Inserts one row into log_message per call, opening and closing its own connection each time. The
 * six-argument overload stores a null error.
 */
package com.evnotec.tsel.recharge.audit;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * Writes the audit records of table log_message, one row a call, stamped with the time.
 */
public class MessagesService {

	private final DataSource dataSource;

	public MessagesService(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	public void insertLogMessage(String majorTrxId, String type, String source, String level,
			String message, Object payload) {
		insertLogMessage(majorTrxId, type, source, level, message, payload, null);
	}

	public void insertLogMessage(String majorTrxId, String type, String source, String level,
			String message, Object payload, Exception exception) {
		try (Connection connection = this.dataSource.getConnection();
				PreparedStatement statement = connection.prepareStatement(
						"INSERT INTO log_message (major_trx_id, log_type, log_source, log_level, message, payload, error)"
								+ " VALUES (?, ?, ?, ?, ?, ?, ?)")) {
			statement.setString(1, majorTrxId);
			statement.setString(2, type);
			statement.setString(3, source);
			statement.setString(4, level);
			statement.setString(5, message);
			// String.valueOf stores a null payload as the text null and any other payload as its
			// toString, which is why the audit payload classes print all their fields.
			statement.setString(6, String.valueOf(payload));
			// Only the exception's toString is kept: its class name and message, without a stack
			// trace.
			statement.setString(7, exception == null ? null : exception.toString());
			statement.executeUpdate();
		} catch (SQLException e) {
			// An SQLException becomes an unchecked IllegalStateException, so a failed audit write
			// reaches whoever called the logging method.
			throw new IllegalStateException("Cannot write the audit record of " + majorTrxId, e);
		}
	}
}
