package com.evnotec.tsel.recharge.stub;

import com.huawei.oss.business.intf.webservice.selfcare.services.EVCDealerInterfaceServiceportType;
import com.huawei.oss.business.intf.webservice.selfcare.values.InventoryTransactionRequest;
import com.huawei.oss.business.intf.webservice.selfcare.values.InventoryTransactionResult;
import com.huawei.oss.business.intf.webservice.selfcare.values.RequestHeader;
import com.huawei.oss.business.intf.webservice.selfcare.values.ResultHeader;
import com.huawei.oss.business.intf.webservice.selfcare.values.VASRechargeRequest;
import com.huawei.oss.business.intf.webservice.selfcare.values.VASRechargeResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;
import javax.xml.ws.Holder;

/**
 * Stands in for the EVC dealer web service, which cannot be had here; it is no part of the library.
 * It keeps its dealers and their transactions in memory and answers at http://localhost:PORT/evc.
 * Usage: EVCDealerStubServer PORT MSISDN:PIN:STOCK...
 */
@WebService(endpointInterface = "com.huawei.oss.business.intf.webservice.selfcare.services.EVCDealerInterfaceServiceportType")
public class EVCDealerStubServer implements EVCDealerInterfaceServiceportType {

    private static final class Dealer {
        private final String pin;
        private long stock;

        private Dealer(String pin, long stock) {
            this.pin = pin;
            this.stock = stock;
        }
    }

    private static final class Transaction {
        private final String dealerMsisdn;
        private final int type;
        private final long amount;
        private final String evcTransactionId;
        private boolean reversed;

        private Transaction(String dealerMsisdn, int type, long amount, String evcTransactionId) {
            this.dealerMsisdn = dealerMsisdn;
            this.type = type;
            this.amount = amount;
            this.evcTransactionId = evcTransactionId;
        }
    }

    private final Map<String, Dealer> dealers = new HashMap<>();

    private final Map<String, Transaction> transactions = new HashMap<>();

    private long lastEvcTransactionId;

    public static void main(String[] args) throws InterruptedException {
        start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("EVC dealer stub listening on http://localhost:" + args[0] + "/evc");
        Thread.currentThread().join();
    }

    /**
     * Publishes a stub with the given dealers, each "MSISDN:PIN:STOCK".
     */
    public static Endpoint start(int port, String... dealers) {
        EVCDealerStubServer server = new EVCDealerStubServer();
        for (String dealer : dealers) {
            String[] fields = dealer.split(":");
            server.dealers.put(fields[0], new Dealer(fields[1], Long.parseLong(fields[2])));
        }
        return Endpoint.publish("http://localhost:" + port + "/evc", server);
    }

    @Override
    public synchronized void vasRechargeInterface(RequestHeader requestHeader, VASRechargeRequest request,
            Holder<ResultHeader> resultHeader, Holder<VASRechargeResult> result) {
        result.value = new VASRechargeResult();
        resultHeader.value = header(requestHeader);
        Dealer dealer = dealer(request.getDealerMSISDN(), request.getPIN(), resultHeader.value);
        if (dealer != null) {
            String evcTransactionId = take(requestHeader, dealer, request.getDealerMSISDN(), 0,
                    Long.parseLong(request.getDenomination()), resultHeader.value);
            result.value.setEVCTransactionID(evcTransactionId);
            if (evcTransactionId != null) {
                resultHeader.value.setResultDesc(String.format("Recharged %s to %s, dealer stock %d",
                        request.getDenomination(), request.getBNumber(), dealer.stock));
            }
        }
    }

    @Override
    public synchronized void inventoryTransactionInterface(RequestHeader requestHeader,
            InventoryTransactionRequest request, Holder<ResultHeader> resultHeader,
            Holder<InventoryTransactionResult> result) {
        result.value = new InventoryTransactionResult();
        ResultHeader header = resultHeader.value = header(requestHeader);
        Dealer dealer = dealer(request.getDealerMSISDN(), request.getPIN(), header);
        if (dealer == null) {
            return;
        }
        if (request.getType() == 1) {
            long amount = Long.parseLong(request.getQuantity()) * Long.parseLong(request.getDenomination());
            result.value.setEVCTransactionID(take(requestHeader, dealer, request.getDealerMSISDN(), 1, amount, header));
            if (result.value.getEVCTransactionID() != null) {
                header.setResultDesc(String.format("Deducted %d, dealer stock %d", amount, dealer.stock));
            }
            return;
        }
        Transaction transaction = this.transactions.get(request.getOriginalTransactionId());
        if (transaction == null || !transaction.dealerMsisdn.equals(request.getDealerMSISDN())) {
            fail(header, "104", "Unknown transaction " + request.getOriginalTransactionId());
        } else if (request.getType() == 2) {
            result.value.setEVCTransactionID(transaction.evcTransactionId);
            header.setResultDesc(transaction.reversed ? "REVERSED" : transaction.type == 1 ? "DEDUCTED" : "RECHARGED");
        } else if (request.getType() != 3 || transaction.type != 1
                || !transaction.evcTransactionId.equals(request.getEVCTransactionId())) {
            fail(header, "105", "No such deduction to reverse");
        } else if (transaction.reversed) {
            fail(header, "106", "Transaction already reversed");
        } else {
            transaction.reversed = true;
            dealer.stock += transaction.amount;
            result.value.setEVCTransactionID(transaction.evcTransactionId);
            header.setResultDesc(String.format("Reversed %d, dealer stock %d", transaction.amount, dealer.stock));
        }
    }

    private static ResultHeader header(RequestHeader requestHeader) {
        ResultHeader header = new ResultHeader();
        header.setTransactionId(requestHeader.getTransactionId());
        header.setResultCode("0");
        return header;
    }

    private static void fail(ResultHeader header, String code, String description) {
        header.setResultCode(code);
        header.setResultDesc(description);
    }

    private Dealer dealer(String msisdn, String pin, ResultHeader header) {
        Dealer dealer = this.dealers.get(msisdn);
        if (dealer == null) {
            fail(header, "101", "Unknown dealer " + msisdn);
            return null;
        }
        if (!dealer.pin.equals(pin)) {
            fail(header, "102", "Wrong PIN");
            return null;
        }
        return dealer;
    }

    /**
     * Takes the amount from the dealer's stock and records the transaction; returns its new EVC
     * transaction id, or null when the stock is too low.
     */
    private String take(RequestHeader requestHeader, Dealer dealer, String msisdn, int type, long amount,
            ResultHeader header) {
        if (amount <= 0 || amount > dealer.stock) {
            fail(header, "103", "Insufficient stock for " + amount);
            return null;
        }
        dealer.stock -= amount;
        String evcTransactionId = "EVC" + ++this.lastEvcTransactionId;
        this.transactions.put(requestHeader.getTransactionId(), new Transaction(msisdn, type, amount, evcTransactionId));
        return evcTransactionId;
    }
}
