/*
 * Tests the invoker end to end. One stub of the dealer service runs on a free local port for the
 * whole class. Each test wires a new invoker on its own H2 database through RechargeExample, makes
 * real SOAP calls, and reads table log_message to check the AUDIT and ERROR rows. Failure tests
 * aim at a port where nothing listens, or at a socket that accepts but never answers. Settings are
 * changed by updating rows already in table config.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.evnotec.tsel.recharge.adapter.mkios.recharge.RechargeServiceException;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.RechargeServiceInvoker;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeRequest;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeResponse;
import com.evnotec.tsel.recharge.example.RechargeExample;
import com.evnotec.tsel.recharge.stub.EVCDealerStubServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.sql.DataSource;
import javax.xml.ws.Endpoint;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class RechargeServiceInvokerImplTest {

    /**
     * RechargeExample.database registers the endpoint under this number and under 8111234567,
     * which is the same number without its first character.
     */
    private static final String DEALER = "08111234567";

    private static final String PIN = "97531";

    private static String stubAddress;

    /**
     * Started once in startStub, shared by all tests, and stopped in stopStub.
     */
    private static Endpoint stub;

    /**
     * Numbers the databases so each invoker call opens a new in-memory name: test1, test2 and so
     * on. With DB_CLOSE_DELAY=-1, a used name would still hold an earlier test's rows.
     */
    private static int databases;

    /**
     * Set by invoker and read by audit, so a test must wire its invoker first. JUnit makes a new
     * instance per test, so tests do not share it.
     */
    private DataSource dataSource;

    @BeforeClass
    public static void startStub() throws IOException {
        int port = freePort();
        stubAddress = "http://localhost:" + port + "/evc";
        stub = EVCDealerStubServer.start(port, "628111234567:" + PIN + ":100000");
    }

    @AfterClass
    public static void stopStub() {
        stub.stop();
    }

    @Test
    public void rechargeTargetsTheDealer() throws Exception {
        MkiosRechargeResponse response = invoker(stubAddress).recharge(request("r1", null, "umb-r1"));
        assertEquals("0", response.getResultCode());
        // The reply text names DEALER without its first character; the customer variant below
        // names the customer number the same way.
        assertTrue(response.getResultDesc(), response.getResultDesc().contains("to 8111234567"));
        assertAudited("umb-r1", "r1", response);
    }

    @Test
    public void rechargeCustNumberTargetsTheCustomer() throws Exception {
        MkiosRechargeResponse response = invoker(stubAddress).rechargeCustNumber(request("c1", null, "umb-c1"));
        assertEquals("0", response.getResultCode());
        assertTrue(response.getResultDesc(), response.getResultDesc().contains("to 8129876543"));
        assertAudited("umb-c1", "c1", response);
    }

    @Test
    public void deductStock() throws Exception {
        MkiosRechargeResponse response = invoker(stubAddress).deductStock(request("d1", null, "umb-d1"));
        assertEquals("0", response.getResultCode());
        assertNotNull(response.getEvcTrxId());
        assertAudited("umb-d1", "d1", response);
    }

    @Test
    public void checkTransactionStatusOfADeduction() throws Exception {
        RechargeServiceInvoker invoker = invoker(stubAddress);
        // Deducting under major id setup keeps assertAudited to the status call's two rows. The
        // status request has no EVC id, only transaction id s1, which it shares with the
        // deduction.
        String evcTrxId = invoker.deductStock(request("s1", null, "setup")).getEvcTrxId();
        MkiosRechargeResponse response = invoker.checkTransactionStatus(request("s1", null, "umb-s1"));
        assertEquals("0", response.getResultCode());
        assertEquals("DEDUCTED", response.getResultDesc());
        assertEquals(evcTrxId, response.getEvcTrxId());
        assertAudited("umb-s1", "s1", response);
    }

    @Test
    public void rollbackDeductStockReversesTheDeduction() throws Exception {
        RechargeServiceInvoker invoker = invoker(stubAddress);
        String evcTrxId = invoker.deductStock(request("b1", null, "setup")).getEvcTrxId();
        MkiosRechargeResponse response = invoker.rollbackDeductStock(request("b1", evcTrxId, "umb-b1"));
        assertEquals("0", response.getResultCode());
        // The reply text begins with the request's denomination, 5000, and the status check after
        // it must report REVERSED.
        assertTrue(response.getResultDesc(), response.getResultDesc().startsWith("Reversed 5000"));
        assertEquals("REVERSED", invoker.checkTransactionStatus(request("b1", null, "check")).getResultDesc());
        assertAudited("umb-b1", "b1", response);
    }

    @Test
    public void auditAndSoapLogHideThePinAndTheNullVasId() throws Exception {
        // Collects what Apache CXF logs under org.apache.cxf.services during the calls below. The
        // test expects that log to include the pin element only as five asterisks.
        List<String> soapLog = new ArrayList<>();
        Logger cxfServices = Logger.getLogger("org.apache.cxf.services");
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                soapLog.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        cxfServices.addHandler(handler);
        RechargeServiceInvoker invoker = invoker(stubAddress);
        // The fifth argument is what the audit shows as vasId. NuLl here and a plain null in v2
        // must both appear there as vasId='null'.
        invoker.recharge(new MkiosRechargeRequest("v1", null, DEALER, PIN, "NuLl", null, null, "5000", "vas"));
        invoker.rechargeCustNumber(new MkiosRechargeRequest("v2", null, DEALER, PIN, null, null, "08129876543", "5000", "vas"));
        invoker.recharge(new MkiosRechargeRequest("v3", null, DEALER, PIN, "V7", null, null, "5000", "vas"));
        String evcTrxId = invoker.deductStock(request("v4", null, "vas")).getEvcTrxId();
        invoker.rollbackDeductStock(request("v4", evcTrxId, "vas"));
        List<String> audit = audit("vas", "AUDIT");
        // Five calls with two AUDIT rows each give 10; rows 0, 2 and 4 are the request rows of v1,
        // v2 and v3.
        assertEquals(10, audit.size());
        assertTrue(audit.get(0).contains("vasId='null'"));
        assertTrue(audit.get(2).contains("vasId='null'"));
        assertTrue(audit.get(4).contains("vasId='V7'"));
        cxfServices.removeHandler(handler);
        audit.addAll(soapLog);
        assertTrue(soapLog.toString(), soapLog.toString().contains("<pin>*****</pin>"));
        for (String row : audit) {
            assertFalse(row, row.contains(PIN));
        }
    }

    @Test
    public void rollbackRetriesTimeoutsUpToTheRetrySetting() throws Exception {
        // Shared between the acceptor thread and the test thread, so both touch it only under
        // synchronized. The accepted sockets stay open, so each connection stays silent until the
        // client gives up.
        List<Socket> attempts = new ArrayList<>();
        try (ServerSocket silent = new ServerSocket(0)) {
            Thread acceptor = new Thread(() -> {
                try {
                    while (true) {
                        Socket socket = silent.accept();
                        synchronized (attempts) {
                            attempts.add(socket);
                        }
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            });
            // A daemon thread does not keep the JVM alive. Closing silent when the try ends makes
            // accept throw, which ends the loop.
            acceptor.setDaemon(true);
            acceptor.start();
            // With receive timeout 300, retry 2 and delay 10, the test expects exactly two
            // connections and a cause beginning Have been timeout 2 times.
            RechargeServiceInvoker invoker = invoker("http://localhost:" + silent.getLocalPort() + "/evc",
                    "fer.adapter.mkios.timeout.receive", "300", "fer.adapter.mkios.timeout.retry", "2",
                    "fer.adapter.mkios.timeout.retry.delay", "10");
            RechargeServiceException e = assertThrows(RechargeServiceException.class,
                    () -> invoker.rollbackDeductStock(request("t1", "EVC1", "umb-t1")));
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Have been timeout 2 times"));
            synchronized (attempts) {
                assertEquals(2, attempts.size());
            }
        }
        assertEquals(1, audit("umb-t1", "ERROR").size());
    }

    @Test
    public void rollbackFailsAtOnceWhenRefused() throws Exception {
        // Nothing listens on the port freePort returned, so the connection is refused. Although
        // the retry delay is set to 10000, the test expects the call to fail within 10000 ms and
        // leave one ERROR row.
        RechargeServiceInvoker invoker = invoker("http://localhost:" + freePort() + "/evc",
                "fer.adapter.mkios.timeout.retry", "2", "fer.adapter.mkios.timeout.retry.delay", "10000");
        long start = System.currentTimeMillis();
        assertThrows(RechargeServiceException.class, () -> invoker.rollbackDeductStock(request("f1", "EVC1", "umb-f1")));
        assertTrue(System.currentTimeMillis() - start < 10000);
        assertEquals(1, audit("umb-f1", "ERROR").size());
    }

    @Test
    public void otherCallsFailWithAnErrorRecord() throws Exception {
        RechargeServiceInvoker invoker = invoker("http://localhost:" + freePort() + "/evc");
        assertThrows(RechargeServiceException.class, () -> invoker.recharge(request("e1", null, "umb-e")));
        assertThrows(RechargeServiceException.class, () -> invoker.rechargeCustNumber(request("e2", null, "umb-e")));
        assertThrows(RechargeServiceException.class, () -> invoker.deductStock(request("e3", null, "umb-e")));
        assertThrows(RechargeServiceException.class, () -> invoker.checkTransactionStatus(request("e4", null, "umb-e")));
        // Each failed call leaves one ERROR row under the shared major id umb-e, and none of them
        // may contain PIN.
        List<String> errors = audit("umb-e", "ERROR");
        assertEquals(4, errors.size());
        for (String row : errors) {
            assertFalse(row, row.contains(PIN));
        }
    }

    @Test
    public void requestsWithNullFieldsCompare() {
        // The two requests differ only in the fifth, eighth and ninth arguments, yet must be equal
        // with equal hashes. The request built by request(), which adds PIN and a customer number,
        // must differ.
        MkiosRechargeRequest request = new MkiosRechargeRequest("n1", null, DEALER, null, null, null, null, "5000", "umb-n1");
        MkiosRechargeRequest same = new MkiosRechargeRequest("n1", null, DEALER, null, "V7", null, null, "10000", "umb-n2");
        assertEquals(request, same);
        assertEquals(request.hashCode(), same.hashCode());
        assertFalse(request.equals(request("n1", null, "umb-n1")));
    }

    @Test
    public void nonNumericSettingFailsConstruction() {
        // A non-numeric setting must fail while the invoker is built, before any call.
        assertThrows(NumberFormatException.class,
                () -> invoker(stubAddress, "fer.adapter.mkios.timeout.retry", "three"));
    }

    private static MkiosRechargeRequest request(String transactionId, String evcTransactionId, String umbTrxId) {
        return new MkiosRechargeRequest(transactionId, evcTransactionId, DEALER, PIN, null, null, "08129876543", "5000", umbTrxId);
    }

    private static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Wires the adapter as the example does, on a new database that holds the endpoint and the
     * given settings, each a key and a value.
     */
    private RechargeServiceInvoker invoker(String endpoint, String... settings) throws SQLException {
        this.dataSource = RechargeExample.database("test" + ++databases, endpoint, DEALER);
        try (Connection connection = this.dataSource.getConnection();
                PreparedStatement update = connection.prepareStatement("UPDATE config SET config_value = ? WHERE config_key = ?")) {
            // settings holds key, value pairs, with the key at i and the value at i + 1; an odd
            // count throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < settings.length; i += 2) {
                update.setString(1, settings[i + 1]);
                update.setString(2, settings[i]);
                // Exactly one row must change, so each key must already be in table config; a
                // misspelt key fails the test rather than being ignored.
                assertEquals(1, update.executeUpdate());
            }
        }
        return RechargeExample.invoker(this.dataSource);
    }

    /**
     * The message and payload of each record of that level under the UMB transaction id, in order.
     */
    private List<String> audit(String umbTrxId, String level) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Connection connection = this.dataSource.getConnection();
                PreparedStatement select = connection.prepareStatement(
                        "SELECT message, payload FROM log_message WHERE major_trx_id = ? AND log_level = ? ORDER BY id")) {
            select.setString(1, umbTrxId);
            select.setString(2, level);
            try (ResultSet resultSet = select.executeQuery()) {
                while (resultSet.next()) {
                    // assertAudited relies on this newline between message and payload when it
                    // checks for the transaction id at the end of the message.
                    rows.add(resultSet.getString(1) + "\n" + resultSet.getString(2));
                }
            }
        }
        return rows;
    }

    private void assertAudited(String umbTrxId, String transactionId, MkiosRechargeResponse response) throws SQLException {
        List<String> rows = audit(umbTrxId, "AUDIT");
        assertEquals(2, rows.size());
        assertTrue(rows.get(0), rows.get(0).startsWith("Send Request") && rows.get(0).contains(": " + transactionId + "\n"));
        // The payload is String.valueOf of the reply, so it ends with the reply's toString.
        assertTrue(rows.get(1), rows.get(1).startsWith("Receive Response") && rows.get(1).endsWith(response.toString()));
    }
}
