/*
 * Runs the five invoker calls once against a live endpoint and prints every audit row they left.
 * main builds an H2 database holding the endpoint, wires the invoker on it, and makes the calls in
 * a fixed order in which the deduction's reply feeds the last three. It then reads table
 * log_message back from the same data source. The test reuses database and invoker, so changing
 * either changes the test setup too.
 */
package com.evnotec.tsel.recharge.example;

import com.evnotec.tsel.recharge.adapter.mkios.recharge.RechargeServiceException;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.RechargeServiceInvoker;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.impl.RechargeServiceInvokerImpl;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeRequest;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeResponse;
import com.evnotec.tsel.recharge.audit.MessagesService;
import com.evnotec.tsel.recharge.persistence.common.service.ConfigService;
import com.evnotec.tsel.recharge.persistence.rbt_mkios.service.RbtMkiosPersistenceService;
import com.huawei.oss.business.intf.webservice.selfcare.services.EVCDealerInterfaceService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Wires the adapter as a caller does and makes its five calls against the dealer web service.
 * Usage: RechargeExample ENDPOINT DEALER_NUMBER PIN CUSTOMER_NUMBER DENOMINATION
 */
public class RechargeExample {

    public static void main(String[] args) throws SQLException {
        String dealer = args[1];
        String pin = args[2];
        String denomination = args[4];
        DataSource dataSource = database("example", args[0], dealer);
        RechargeServiceInvoker invoker = invoker(dataSource);
        // Every request carries this stamp as its last argument, so all audit rows of one run
        // share one major id. Each call appends a digit to the stamp for its transaction id: a
        // stamp s gives s1, s2 and s3.
        String id = Long.toString(System.currentTimeMillis());
        try {
            print("recharge", invoker.recharge(new MkiosRechargeRequest(id + "1", null, dealer, pin, null, null, null, denomination, id)));
            print("rechargeCustNumber", invoker.rechargeCustNumber(new MkiosRechargeRequest(id + "2", null, dealer, pin, null, null, args[3], denomination, id)));
            MkiosRechargeResponse deduct = print("deductStock", invoker.deductStock(new MkiosRechargeRequest(id + "3", null, dealer, pin, null, null, null, denomination, id)));
            // Reuses the deduction's transaction id, adds the EVC id from its reply and leaves
            // denomination null. The two status checks around the rollback then show the state
            // before and after it.
            MkiosRechargeRequest deduction = new MkiosRechargeRequest(id + "3", deduct.getEvcTrxId(), dealer, pin, null, null, null, null, id);
            print("checkTransactionStatus", invoker.checkTransactionStatus(deduction));
            print("rollbackDeductStock", invoker.rollbackDeductStock(deduction));
            print("checkTransactionStatus", invoker.checkTransactionStatus(deduction));
        } catch (RechargeServiceException e) {
            // A failing call skips the later ones, but the rows already written are still printed
            // below.
            System.out.println(e.getMessage() + ": " + e.getCause());
        }
        System.out.println("Audit rows:");
        try (Connection connection = dataSource.getConnection();
                ResultSet rows = connection.createStatement().executeQuery(
                        "SELECT created_at, major_trx_id, log_level, log_source, message, payload, error FROM log_message ORDER BY id")) {
            while (rows.next()) {
                // created_at through message go on one line and the payload on an indented line.
                // The error gets a third line only when it is not null.
                System.out.printf("%s %s %s %s %s%n    %s%s%n", rows.getTimestamp(1), rows.getString(2), rows.getString(3),
                        rows.getString(4), rows.getString(5), rows.getString(6),
                        rows.getString(7) == null ? "" : "\n    " + rows.getString(7));
            }
        }
    }

    private static MkiosRechargeResponse print(String call, MkiosRechargeResponse response) {
        System.out.println(call + ": " + response);
        return response;
    }

    /**
     * Creates an H2 in-memory database from the shipped schema and registers the endpoint under
     * the dealer number without its first character (the recharge calls) and whole (the stock
     * calls).
     */
    public static DataSource database(String name, String endpoint, String dealerNumber) throws SQLException {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database after its last connection closes; without
        // it, the schema and endpoint rows would vanish when this try block ends.
        dataSource.setURL("jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1");
        try (Connection connection = dataSource.getConnection()) {
            connection.createStatement().execute("RUNSCRIPT FROM 'classpath:/schema.sql'");
            PreparedStatement insert = connection.prepareStatement("INSERT INTO mkios_endpoint (msisdn, endpoint) VALUES (?, ?)");
            // For 08111234567 the rows are 8111234567 and 08111234567; an empty dealer number
            // makes substring(1) throw.
            for (String msisdn : new String[] {dealerNumber.substring(1), dealerNumber}) {
                insert.setString(1, msisdn);
                insert.setString(2, endpoint);
                insert.executeUpdate();
            }
        }
        return dataSource;
    }

    public static RechargeServiceInvoker invoker(DataSource dataSource) {
        return new RechargeServiceInvokerImpl(new EVCDealerInterfaceService(), new RbtMkiosPersistenceService(dataSource),
                new MessagesService(dataSource), new ConfigService(dataSource));
    }
}
