/*
 * Sends recharge and stock-inventory requests to a remote SOAP dealer interface through JAX-WS
 * ports backed by Apache CXF, and returns each reply as an MkiosRechargeResponse. Every public
 * method follows the same path: build a RequestHeader and a typed request, resolve the endpoint
 * for the dealer through the persistence service, write a "Send Request" audit record with the PIN
 * masked, call the port, then map the result header and result holder into a response and write a
 * "Receive Response" audit record. Failures are audited at ERROR level and rethrown as
 * RechargeServiceException. Only the rollback retries, and only on socket timeouts. The shared
 * state is an endpoint-to-port cache and the timeout and retry settings read once at construction.
 */
package com.evnotec.tsel.recharge.adapter.mkios.recharge.impl;

import com.huawei.oss.business.intf.webservice.selfcare.services.EVCDealerInterfaceService;
import com.huawei.oss.business.intf.webservice.selfcare.services.EVCDealerInterfaceServiceportType;
import com.huawei.oss.business.intf.webservice.selfcare.values.InventoryTransactionRequest;
import com.huawei.oss.business.intf.webservice.selfcare.values.InventoryTransactionResult;
import com.huawei.oss.business.intf.webservice.selfcare.values.RequestHeader;
import com.huawei.oss.business.intf.webservice.selfcare.values.ResultHeader;
import com.huawei.oss.business.intf.webservice.selfcare.values.VASRechargeRequest;
import com.huawei.oss.business.intf.webservice.selfcare.values.VASRechargeResult;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.RechargeServiceException;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.RechargeServiceInvoker;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.InventoryRequestMessage;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeRequest;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.MkiosRechargeResponse;
import com.evnotec.tsel.recharge.adapter.mkios.recharge.model.RechargeRequestMessages;
import com.evnotec.tsel.recharge.audit.MessagesService;
import com.evnotec.tsel.recharge.persistence.common.service.ConfigService;
import com.evnotec.tsel.recharge.persistence.rbt_mkios.service.RbtMkiosPersistenceService;

import java.net.SocketTimeoutException;
import java.util.HashMap;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.Holder;

import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings are read only in the constructor, so a changed configuration value takes effect only in
 * a new instance, and only for ports built after that.
 */
public class RechargeServiceInvokerImpl implements RechargeServiceInvoker {

	/**
	 * Brand code written into the inventory request by deductStock; the rollback and status calls
	 * leave the brand unset.
	 */
	public static final int SIMPATI_BRAND = 1;

	/**
	 * For the request
	 */
	public static final int INVENTORY_TRANSACTION_TYPE = 1;

	/**
	 * For the query.
	 */
	public static final int CHECK_TRANSACTION_STATUS_TYPE = 2;

	/**
	 * For rollback.
	 */
	public static final int INVENTORY_TRANSACTION_REVERSE_TYPE = 3;

	private static final Logger LOGGER = LoggerFactory
			.getLogger(RechargeServiceInvokerImpl.class);

	/**
	 * Command id placed in the header by recharge and rechargeCustNumber.
	 */
	private static final String COMMAND_ID_VAS_RECHARGE = "VASRecharge";

	/**
	 * Command id placed in the header by deductStock, rollbackDeductStock and
	 * checkTransactionStatus.
	 */
	private static final String COMMAND_ID_INVENTORY = "InventoryTransaction";

	/**
	 * Written into the header of every request this class sends and into the recharge audit
	 * copies.
	 */
	private static final String VERSION = "1";

	/**
	 * Port factory, used only when getMkiosWS finds no cached port for an endpoint.
	 */
	private final EVCDealerInterfaceService service;

	private final RbtMkiosPersistenceService rbtMkiosPersistenceService;

	private final MessagesService messagesService;

	/**
	 * Maps an endpoint address string to a port that is already configured for it. Entries are
	 * added on first use and never removed, so each endpoint's port is built and configured only
	 * once per instance.
	 */
	private final HashMap<String, EVCDealerInterfaceServiceportType> cacheMkiosWS;

	/**
	 * Applied, together with the receive timeout, to the HTTP conduit only when a port is first
	 * built, so a cached port keeps the values it was built with.
	 */
	private final long rechargeConnectTimeout;

	private final long rechargeReceiveTimeout;

	/**
	 * Upper bound on timed-out rollback calls. A value of zero or less means the rollback makes no
	 * call at all and fails at once with the timeout message.
	 */
	private final int rechargeRetry;

	/**
	 * Pause in milliseconds, passed to Thread.sleep after each rollback timeout.
	 */
	private final long rechargeRetryDelay;

	/**
	 * Access code sent in every VAS recharge request and copied into its audit message.
	 */
	private static final String ACCESS_CODE = "777";

	public RechargeServiceInvokerImpl(EVCDealerInterfaceService service,
			RbtMkiosPersistenceService rbtMkiosPersistenceService,
			MessagesService messagesService, ConfigService configService) {
		this.service = service;
		this.cacheMkiosWS = new HashMap<>();
		this.rbtMkiosPersistenceService = rbtMkiosPersistenceService;
		this.messagesService = messagesService;
		// A missing or non-numeric setting makes parsing throw, so the instance is never created.
		// No fallback defaults exist.
		this.rechargeConnectTimeout = Long.parseLong(configService
				.getConfig("fer.adapter.mkios.timeout.connect").getValue());
		this.rechargeReceiveTimeout = Long.parseLong(configService
				.getConfig("fer.adapter.mkios.timeout.receive").getValue());
		this.rechargeRetry = Integer.parseInt(configService
				.getConfig("fer.adapter.mkios.timeout.retry").getValue());
		this.rechargeRetryDelay = Long.parseLong(configService
				.getConfig("fer.adapter.mkios.timeout.retry.delay")
				.getValue());
	}

	@Override
	public MkiosRechargeResponse recharge(MkiosRechargeRequest request)
			throws RechargeServiceException {
		// Groups this call's audit records under the caller's UMB transaction id.
		String majorTrxId = request.getUmbTrxId();

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.setCommandId(COMMAND_ID_VAS_RECHARGE);
		requestHeader.setVersion(VERSION);
		requestHeader.setTransactionId(request.getTransactionId());

		VASRechargeRequest vasRechargeRequest = new VASRechargeRequest();
		// Drops the first character of the dealer number. For example, "0812000000" becomes
		// "812000000", which is used for the endpoint lookup and as the B number.
		String aNumber = request.getDealerNumber().substring(1);
		// The endpoint is looked up by the stripped number, so dealers on different back-end
		// endpoints reach different cached ports.
		String endpoint = rbtMkiosPersistenceService
				.retrieveMkiosEndpointByMsisdn(aNumber);
		vasRechargeRequest.setAccessCode(ACCESS_CODE);
		// Adds the country prefix: "812000000" becomes "62812000000".
		String dealerMsisdn = String.format("62%s", aNumber);
		// The B number is the dealer's own stripped number, so this call recharges the dealer line
		// itself rather than a customer line.
		vasRechargeRequest.setBNumber(aNumber);
		vasRechargeRequest.setContentID("");
		vasRechargeRequest.setDealerMSISDN(dealerMsisdn);
		vasRechargeRequest.setDenomination(request.getDenomination());
		vasRechargeRequest.setPIN(request.getPin());

		String vasId;
		// A missing VAS id and the literal text "null" in any letter case, such as "NULL", both
		// become a real null before being sent.
		if (request.getVasId() == null) {
			vasId = null;
		} else if (request.getVasId().toLowerCase().equals("null")) {
			vasId = null;
		} else {
			vasId = request.getVasId();
		}

		vasRechargeRequest.setVASID(vasId);

		// Audit copy of the outgoing request with "*****" in the PIN position, so the PIN is not
		// written by this record.
		RechargeRequestMessages rechargeRequest = new RechargeRequestMessages(
				request.getTransactionId(), dealerMsisdn, "*****", vasId, null,
				aNumber, request.getDenomination(), COMMAND_ID_VAS_RECHARGE,
				VERSION, ACCESS_CODE, request.getEvcTransactionId(), null, null);

		// Written before the call, so the attempt is recorded even if the call then fails.
		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.A",
						"AUDIT",
						"Send Request for MKIOS Recharge A Number with Transaction ID : "
								+ request.getTransactionId(), rechargeRequest);

		// JAX-WS out parameters: the port call fills each holder's value with the reply parts.
		Holder<ResultHeader> resultHeaderHolder = new Holder<>();
		Holder<VASRechargeResult> vasRechargeResultHolder = new Holder<>();
		ResultHeader resultHeader;
		VASRechargeResult vasRechargeResult;
		try {
			// Port creation is inside the try, so a failure while building or configuring the port
			// is audited and wrapped the same way as a failed call.
			EVCDealerInterfaceServiceportType mkiosWS = getMkiosWS(endpoint);
			mkiosWS.vasRechargeInterface(requestHeader, vasRechargeRequest,
					resultHeaderHolder, vasRechargeResultHolder);
			resultHeader = resultHeaderHolder.value;
			vasRechargeResult = vasRechargeResultHolder.value;
		} catch (Exception e) {
			messagesService
					.insertLogMessage(
							majorTrxId,
							"AUDITTRAIL",
							"FERGW.MKIOS.RECHARGE.A",
							"ERROR",
							"Caught an Exception on MKIOS Recharge A Number with Transaction ID : "
									+ request.getTransactionId(), request, e);
			throw new RechargeServiceException(
					"Exception caught on Recharge invocation of Mkios", e);
		}

		// The result code and description are passed through unchecked, so deciding success from
		// them is left to the caller.
		String transactionId = resultHeader.getTransactionId();
		String resultCode = resultHeader.getResultCode();
		String resultDesc = resultHeader.getResultDesc();

		// The EVC transaction id assigned by the remote side is logged at info level and returned
		// in the response.
		String evcTrxId = vasRechargeResult.getEVCTransactionID();
		LOGGER.info("EVC_TRX_ID {}", evcTrxId);
		MkiosRechargeResponse mkiosRechargeResponse = new MkiosRechargeResponse(
				transactionId, resultCode, resultDesc, evcTrxId);

		// Written only on the success path. A failed call leaves a send record followed by an
		// error record instead.
		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.A",
						"AUDIT",
						"Receive Response for MKIOS Recharge A Number with Transaction ID : "
								+ request.getTransactionId(),
						mkiosRechargeResponse);

		return mkiosRechargeResponse;
	}

	/**
	 * Same flow as recharge, except that the B number is the customer's number and the audit
	 * activity is "FERGW.MKIOS.RECHARGE.B".
	 */
	@Override
	public MkiosRechargeResponse rechargeCustNumber(MkiosRechargeRequest request)
			throws RechargeServiceException {
		String majorTrxId = request.getUmbTrxId();

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.setCommandId(COMMAND_ID_VAS_RECHARGE);
		requestHeader.setVersion(VERSION);
		requestHeader.setTransactionId(request.getTransactionId());

		VASRechargeRequest vasRechargeRequest = new VASRechargeRequest();
		String aNumber = request.getDealerNumber().substring(1);
		// The customer number is stripped of its first character in the same way as the dealer
		// number. For example, "0813000000" becomes "813000000".
		String bNumber = request.getCustNumber().substring(1);
		String dealerMsisdn = String.format("62%s", aNumber);

		// The endpoint still depends on the dealer's stripped number, not on the customer number.
		String endpoint = rbtMkiosPersistenceService
				.retrieveMkiosEndpointByMsisdn(aNumber);

		vasRechargeRequest.setAccessCode(ACCESS_CODE);
		vasRechargeRequest.setBNumber(bNumber);
		vasRechargeRequest.setContentID("");
		vasRechargeRequest.setDealerMSISDN(dealerMsisdn);
		vasRechargeRequest.setDenomination(request.getDenomination());
		vasRechargeRequest.setPIN(request.getPin());

		// Same VAS id rule as recharge: null or any case of "null" is sent as null.
		String vasId;
		if (request.getVasId() == null) {
			vasId = null;
		} else if (request.getVasId().toLowerCase().equals("null")) {
			vasId = null;
		} else {
			vasId = request.getVasId();
		}

		vasRechargeRequest.setVASID(vasId);

		// The audit copy records the customer number where the recharge copy records the dealer
		// number.
		RechargeRequestMessages rechargeRequest = new RechargeRequestMessages(
				request.getTransactionId(), dealerMsisdn, "*****", vasId, null,
				bNumber, request.getDenomination(), COMMAND_ID_VAS_RECHARGE,
				VERSION, ACCESS_CODE, request.getEvcTransactionId(), null, null);

		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.B",
						"AUDIT",
						"Send Request for MKIOS Recharge B Number with Transaction ID : "
								+ request.getTransactionId(), rechargeRequest);

		Holder<ResultHeader> resultHeaderHolder = new Holder<>();
		Holder<VASRechargeResult> vasRechargeResultHolder = new Holder<>();
		VASRechargeResult vasRechargeResult;
		ResultHeader resultHeader;
		// Single attempt. Any failure is audited and wrapped, with no retry.
		try {
			EVCDealerInterfaceServiceportType mkiosWS = getMkiosWS(endpoint);
			mkiosWS.vasRechargeInterface(requestHeader, vasRechargeRequest,
					resultHeaderHolder, vasRechargeResultHolder);
			vasRechargeResult = vasRechargeResultHolder.value;
			resultHeader = resultHeaderHolder.value;
		} catch (Exception e) {
			messagesService
					.insertLogMessage(
							majorTrxId,
							"AUDITTRAIL",
							"FERGW.MKIOS.RECHARGE.B",
							"ERROR",
							"Caught an Exception on MKIOS Recharge B Number with Transaction ID : "
									+ request.getTransactionId(), request, e);
			throw new RechargeServiceException(
					"Exception caught on Recharge invocation of Mkios", e);
		}

		String transactionId = resultHeader.getTransactionId();
		String resultCode = resultHeader.getResultCode();
		String resultDesc = resultHeader.getResultDesc();
		String evcTrxId = vasRechargeResult.getEVCTransactionID();
		LOGGER.info("EVC_TRX_ID {}", evcTrxId);
		MkiosRechargeResponse mkiosRechargeResponse = new MkiosRechargeResponse(
				transactionId, resultCode, resultDesc, evcTrxId);

		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.B",
						"AUDIT",
						"Receive Response for MKIOS Recharge B Number with Transaction ID : "
								+ request.getTransactionId(),
						mkiosRechargeResponse);
		return mkiosRechargeResponse;
	}

	/**
	 * Inventory call of type 1 that deducts one unit of the given denomination from the dealer's
	 * stock for the brand code.
	 */
	@Override
	public MkiosRechargeResponse deductStock(MkiosRechargeRequest request)
			throws RechargeServiceException {
		String majorTrxId = request.getUmbTrxId();

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.setCommandId(COMMAND_ID_INVENTORY);
		requestHeader.setVersion(VERSION);
		requestHeader.setTransactionId(request.getTransactionId());
		// Unlike the recharge methods, the full dealer number is kept here. Only the MSISDN drops
		// the first character, so "0812000000" still gives "62812000000".
		String aNumber = request.getDealerNumber();
		String dealerMSISDN = String.format("62%s", aNumber.substring(1));
		// The endpoint lookup is keyed by the dealer number as given, with its first character
		// kept.
		String endpoint = rbtMkiosPersistenceService
				.retrieveMkiosEndpointByMsisdn(aNumber);
		InventoryTransactionRequest inventoryTransactionRequest = new InventoryTransactionRequest();

		inventoryTransactionRequest.setDealerMSISDN(dealerMSISDN);
		inventoryTransactionRequest.setPIN(request.getPin());
		inventoryTransactionRequest.setType(INVENTORY_TRANSACTION_TYPE);
		inventoryTransactionRequest.setBrand(SIMPATI_BRAND);
		inventoryTransactionRequest.setDenomination(request.getDenomination());
		// Quantity is sent as the text "1", so each call asks for exactly one unit.
		inventoryTransactionRequest.setQuantity("1");

		Holder<ResultHeader> resultHeaderHolder = new Holder<>();
		Holder<InventoryTransactionResult> inventoryTransactionResultHolder = new Holder<>();

		// The audit copy is built from the request object's own getters, so it shows exactly what
		// was set, with the PIN masked. The original and EVC transaction ids are left unset in
		// this call.
		InventoryRequestMessage inventoryRequest = new InventoryRequestMessage(
				inventoryTransactionRequest.getDealerMSISDN(),
				"*****",
				inventoryTransactionRequest.getType(),
				inventoryTransactionRequest.getBrand(),
				inventoryTransactionRequest.getDenomination(),
				inventoryTransactionRequest.getQuantity(),
				inventoryTransactionRequest.getOriginalTransactionId(),
				inventoryTransactionRequest.getEVCTransactionId());

		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.DEDUCT",
						"AUDIT",
						"Send Request for MKIOS Recharge Deduct Stock with Transaction ID : "
								+ request.getTransactionId(), inventoryRequest);

		// Single attempt. A timeout here is not retried, unlike the rollback.
		try {
			EVCDealerInterfaceServiceportType mkiosWS = getMkiosWS(endpoint);
			mkiosWS.inventoryTransactionInterface(requestHeader,
					inventoryTransactionRequest, resultHeaderHolder,
					inventoryTransactionResultHolder);
		} catch (Exception e) {
			messagesService
					.insertLogMessage(
							majorTrxId,
							"AUDITTRAIL",
							"FERGW.MKIOS.RECHARGE.DEDUCT",
							"ERROR",
							"Caught an Exception on MKIOS Recharge Deduct Stock with Transaction ID : "
									+ request.getTransactionId(), request, e);
			throw new RechargeServiceException(
					"Exception caught on Deduct Stock of Mkios", e);
		}

		// The holders are read only after a call that did not throw.
		String transactionId = resultHeaderHolder.value.getTransactionId();
		String resultCode = resultHeaderHolder.value.getResultCode();
		String resultDesc = resultHeaderHolder.value.getResultDesc();
		String evcTrxId = inventoryTransactionResultHolder.value
				.getEVCTransactionID();

		MkiosRechargeResponse mkiosRechargeResponse = new MkiosRechargeResponse(
				transactionId, resultCode, resultDesc, evcTrxId);
		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.DEDUCT",
						"AUDIT",
						"Receive Response for MKIOS Recharge Deduct Stock with Transaction ID : "
								+ request.getTransactionId(),
						mkiosRechargeResponse);

		return mkiosRechargeResponse;
	}

	/**
	 * This is for rollback.
	 */
	@Override
	public MkiosRechargeResponse rollbackDeductStock(
			MkiosRechargeRequest request) throws RechargeServiceException {
		// Inventory call of type 3 that reverses an earlier transaction, identified by the
		// request's transaction id and EVC transaction id.
		String majorTrxId = request.getUmbTrxId();

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.setCommandId(COMMAND_ID_INVENTORY);
		requestHeader.setVersion(VERSION);
		requestHeader.setTransactionId(request.getTransactionId());
		String aNumber = request.getDealerNumber();
		String dealerMsisdn = String.format("62%s", aNumber.substring(1));
		String endpoint = rbtMkiosPersistenceService
				.retrieveMkiosEndpointByMsisdn(aNumber);
		InventoryTransactionRequest inventoryTransactionRequest = new InventoryTransactionRequest();

		inventoryTransactionRequest.setDealerMSISDN(dealerMsisdn);
		inventoryTransactionRequest.setPIN(request.getPin());
		inventoryTransactionRequest.setType(INVENTORY_TRANSACTION_REVERSE_TYPE);
		// The same transaction id fills both the header and the original transaction id, so the
		// reversal refers to the transaction the caller names.
		inventoryTransactionRequest.setOriginalTransactionId(request
				.getTransactionId());
		// Brand, denomination and quantity are left unset. The reversal is identified only by
		// these two ids.
		inventoryTransactionRequest.setEVCTransactionId(request
				.getEvcTransactionId());

		Holder<ResultHeader> resultHeaderHolder = new Holder<>();
		Holder<InventoryTransactionResult> inventoryTransactionResultHolder = new Holder<>();

		InventoryRequestMessage inventoryRequest = new InventoryRequestMessage(
				inventoryTransactionRequest.getDealerMSISDN(),
				"*****",
				inventoryTransactionRequest.getType(),
				inventoryTransactionRequest.getBrand(),
				inventoryTransactionRequest.getDenomination(),
				inventoryTransactionRequest.getQuantity(),
				inventoryTransactionRequest.getOriginalTransactionId(),
				inventoryTransactionRequest.getEVCTransactionId());

		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.ROLLBACK",
						"AUDIT",
						"Send Request for MKIOS Recharge Rollback with Transaction ID : "
								+ request.getTransactionId(), inventoryRequest);

		// The outer try covers both the port lookup and the retry loop, so every failure path
		// passes through one audit-and-rethrow block.
		try {
			// Counts only timed-out attempts. The loop ends on the first success or when the count
			// reaches rechargeRetry.
			int retry = 0;
			boolean success = false;
			EVCDealerInterfaceServiceportType mkiosWS = getMkiosWS(endpoint);
			// Only socket timeouts are retried; any other failure aborts at once
			while (retry < this.rechargeRetry && !success) {
				try {
					mkiosWS.inventoryTransactionInterface(requestHeader,
							inventoryTransactionRequest, resultHeaderHolder,
							inventoryTransactionResultHolder);
					success = true;
				} catch (Exception rte) {
					// Walks the cause chain, so a wrapper exception whose cause, at any depth, is
					// a SocketTimeoutException still counts as a timeout. A null after the walk
					// means no timeout was found.
					Throwable cause = rte;
					while (cause != null) {
						if (cause instanceof SocketTimeoutException)
							break;
						cause = cause.getCause();
					}

					if (cause != null) {
						try {
							// Sleeps after every timeout, including the last one. With retry set
							// to 3 and a delay of 1000, that is at most 3 calls and 3 seconds of
							// sleep before giving up. An interrupt keeps the thread interrupted
							// and ends the retries.
							Thread.sleep(this.rechargeRetryDelay);
						} catch (InterruptedException interrupted) {
							Thread.currentThread().interrupt();
							throw new RechargeServiceException(
									"Exception caught on Rollback Deduct Stock of Mkios",
									rte);
						}
						// The counter is raised only after the delay, so the last timeout also
						// waits before the loop gives up.
						retry++;
					} else {
						// A failure that is not a timeout stops the loop at once. The outer catch
						// audits it and rethrows it unchanged.
						throw new RechargeServiceException(
								"Exception caught on Rollback Deduct Stock of Mkios",
								rte);
					}
				}
			}

			// Reached when every allowed attempt timed out, or when rechargeRetry is zero or less
			// and no call was made. The message reports the configured count, for example 3.
			if (!success) {
				throw new RuntimeException(
						String.format(
								"Have been timeout %d times on "
										+ "invoking \"inventoryTransactionInterface\"",
								this.rechargeRetry));
			}
		} catch (Exception e) {
			messagesService
					.insertLogMessage(
							majorTrxId,
							"AUDITTRAIL",
							"FERGW.MKIOS.RECHARGE.ROLLBACK",
							"ERROR",
							"Caught an Exception on MKIOS Recharge Rollback with Transaction ID : "
									+ request.getTransactionId(), request, e);
			// A RechargeServiceException from the loop is rethrown as it is, so it is not wrapped
			// twice. Other exceptions, such as the timeout RuntimeException, are wrapped.
			if (e instanceof RechargeServiceException) {
				throw (RechargeServiceException) e;
			} else {
				throw new RechargeServiceException(
						"Exception caught on Rollback Deduct Stock of Mkios", e);
			}
		}

		// Reached only after a successful call has filled both holders.
		String transactionId = resultHeaderHolder.value.getTransactionId();
		String resultCode = resultHeaderHolder.value.getResultCode();
		String resultDesc = resultHeaderHolder.value.getResultDesc();
		String evcTrxId = inventoryTransactionResultHolder.value
				.getEVCTransactionID();

		MkiosRechargeResponse mkiosRechargeResponse = new MkiosRechargeResponse(
				transactionId, resultCode, resultDesc, evcTrxId);
		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.ROLLBACK",
						"AUDIT",
						"Receive Response for MKIOS Recharge Rollback with Transaction ID : "
								+ request.getTransactionId(),
						mkiosRechargeResponse);

		return mkiosRechargeResponse;
	}

	/**
	 * Inventory call of type 2 that asks for the status of the transaction whose id the request
	 * carries.
	 */
	@Override
	public MkiosRechargeResponse checkTransactionStatus(
			MkiosRechargeRequest request) throws RechargeServiceException {
		String majorTrxId = request.getUmbTrxId();

		RequestHeader requestHeader = new RequestHeader();
		requestHeader.setCommandId(COMMAND_ID_INVENTORY);
		requestHeader.setVersion(VERSION);
		requestHeader.setTransactionId(request.getTransactionId());
		String aNumber = request.getDealerNumber();
		String dealerMsisdn = String.format("62%s", aNumber.substring(1));
		String endpoint = rbtMkiosPersistenceService
				.retrieveMkiosEndpointByMsisdn(aNumber);
		InventoryTransactionRequest inventoryTransactionRequest = new InventoryTransactionRequest();

		inventoryTransactionRequest.setDealerMSISDN(dealerMsisdn);
		inventoryTransactionRequest.setPIN(request.getPin());
		// No EVC transaction id, brand, denomination or quantity is set; the original transaction
		// id alone identifies the transaction.
		inventoryTransactionRequest.setType(CHECK_TRANSACTION_STATUS_TYPE);
		inventoryTransactionRequest.setOriginalTransactionId(request
				.getTransactionId());

		Holder<ResultHeader> resultHeaderHolder = new Holder<>();
		Holder<InventoryTransactionResult> inventoryTransactionResultHolder = new Holder<>();

		InventoryRequestMessage inventoryRequest = new InventoryRequestMessage(
				inventoryTransactionRequest.getDealerMSISDN(),
				"*****",
				inventoryTransactionRequest.getType(),
				inventoryTransactionRequest.getBrand(),
				inventoryTransactionRequest.getDenomination(),
				inventoryTransactionRequest.getQuantity(),
				inventoryTransactionRequest.getOriginalTransactionId(),
				inventoryTransactionRequest.getEVCTransactionId());

		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.CHECK.STATUS",
						"AUDIT",
						"Send Request for MKIOS Check Transaction Status with Transaction ID : "
								+ request.getTransactionId(), inventoryRequest);

		// Single attempt with no timeout retry, the same as deductStock.
		try {
			EVCDealerInterfaceServiceportType mkiosWS = getMkiosWS(endpoint);
			mkiosWS.inventoryTransactionInterface(requestHeader,
					inventoryTransactionRequest, resultHeaderHolder,
					inventoryTransactionResultHolder);
		} catch (Exception e) {
			messagesService
					.insertLogMessage(
							majorTrxId,
							"AUDITTRAIL",
							"FERGW.MKIOS.RECHARGE.CHECK.STATUS",
							"ERROR",
							"Caught an Exception on MKIOS Check Transaction Status with Transaction ID : "
									+ request.getTransactionId(), request, e);
			throw new RechargeServiceException(
					"Exception caught on Check Transaction Stock of Mkios", e);
		}

		String transactionId = resultHeaderHolder.value.getTransactionId();
		String resultCode = resultHeaderHolder.value.getResultCode();
		String resultDesc = resultHeaderHolder.value.getResultDesc();
		String evcTrxId = inventoryTransactionResultHolder.value
				.getEVCTransactionID();

		MkiosRechargeResponse mkiosRechargeResponse = new MkiosRechargeResponse(
				transactionId, resultCode, resultDesc, evcTrxId);
		messagesService
				.insertLogMessage(
						majorTrxId,
						"AUDITTRAIL",
						"FERGW.MKIOS.RECHARGE.CHECK.STATUS",
						"AUDIT",
						"Receive Response for MKIOS Check Transaction Status with Transaction ID : "
								+ request.getTransactionId(),
						mkiosRechargeResponse);
		return mkiosRechargeResponse;
	}

	/**
	 * Returns the cached port for an endpoint, building and configuring one on the first request
	 * for that address.
	 */
	private EVCDealerInterfaceServiceportType getMkiosWS(String endpoint) {
		EVCDealerInterfaceServiceportType mkiosWS;
		if (!this.cacheMkiosWS.containsKey(endpoint)) {
			// A port proxy from the shared service. Its endpoint address is set only in its own
			// request context, so other ports are not affected.
			mkiosWS = this.service.getEVCDealerInterfacePort();
			((BindingProvider) mkiosWS).getRequestContext().put(
					BindingProvider.ENDPOINT_ADDRESS_PROPERTY, endpoint);
			this.cacheMkiosWS.put(endpoint, mkiosWS);

			// The cast assumes the CXF client uses an HTTP conduit, which is where the connect and
			// receive timeouts, in milliseconds, are applied.
			Client client = ClientProxy.getClient(mkiosWS);
			HTTPConduit http = (HTTPConduit) client.getConduit();
			HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
			httpClientPolicy.setConnectionTimeout(this.rechargeConnectTimeout);
			httpClientPolicy.setReceiveTimeout(this.rechargeReceiveTimeout);
			http.setClient(httpClientPolicy);
			// Incoming SOAP messages are logged as received. Outgoing ones pass through the
			// masking transform below.
			client.getInInterceptors().add(new LoggingInInterceptor());
			// The regex keeps the opening pin tag, with or without a namespace prefix, and
			// replaces its text up to the next "<". For example, "<ns2:pin>1234</ns2:pin>" is
			// logged as "<ns2:pin>*****</ns2:pin>".
			client.getOutInterceptors().add(new LoggingOutInterceptor() {
				@Override
				protected String transform(String message) {
					// The PIN is written as "*****", as in the audit records.
					return message.replaceAll("(<(\\w+:)?pin>)[^<]*", "$1*****");
				}
			});
		} else {
			// On a cache hit, the port is reused with the address, timeouts and interceptors it
			// was given when first built.
			mkiosWS = this.cacheMkiosWS.get(endpoint);
		}
		return mkiosWS;
	}
}
