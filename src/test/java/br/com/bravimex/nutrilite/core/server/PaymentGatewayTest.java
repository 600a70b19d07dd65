/*
 * Exercises the payment gateway class against the test backend in four cases: a declined
 * authorization, an authorization followed by capture and void, the anti-fraud decision, and calls
 * the gateway rejects. Each test fills the fields directly and starts a call with success and
 * error runnables. It then polls until a flag is set and checks the helper's results and the
 * parameters last received on the payment or anti-fraud path. Billing is switched off after every
 * test, so authorizations decline unless a test turns it on.
 */
package br.com.bravimex.nutrilite.core.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import br.com.bravimex.nutrilite.AppTest;
import br.com.bravimex.nutrilite.core.helpers.PaymentHelper;
import br.com.bravimex.nutrilite.helpers.loja.ItemCarrinho;
import br.com.bravimex.nutrilite.helpers.loja.Produto;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Test;

import stubs.server.Backend;

/**
 * The payment gateway calls of PaymentBraspagServer against the gateway stand-in, which
 * declines unless the test switches billing on.
 */
public class PaymentGatewayTest extends AppTest {

	/**
	 * Request paths under which the backend records what it got; lastReceived looks them up.
	 */
	private static final String PAYMENT = "pagadorTransaction.asmx";
	private static final String ANTIFRAUD = "antifraud.asmx";

	/**
	 * Restores the declining default, so an approving test cannot leak approvals into the next
	 * one.
	 */
	@After
	public void billingOff() {
		Backend.setPaymentsAuthorized(false);
	}

	/** Filled as CartPaymentDataActivity fills it: 2 x 89.90 + 15.00 freight = 19480 cents. */
	private static PaymentBraspagServer gateway(String cpf) {
		Produto produto = new Produto();
		produto.setId("101");
		produto.setNome("Multivitamínico Diário");
		produto.setPreco(new BigDecimal("89.90"));
		// One item with quantity 2 at 89.90, which is 179.80 before freight.
		List<ItemCarrinho> items = Arrays.asList(new ItemCarrinho(produto, 2));

		PaymentBraspagServer server = new PaymentBraspagServer();
		// Results land in this helper and in the PaymentServer, and the assertions read both.
		server.mPaymentHelper = new PaymentHelper();
		server.paymentUpdater = new PaymentServer();
		// A random id keeps orders distinct between tests, and the first test asserts it arrives
		// as OrderId.
		server.requestId = UUID.randomUUID().toString();
		server.credCard = "997";
		server.credCardName = "Visa";
		server.credCardNumber = "4111111111111111";
		server.credCardHolderName = "Ana Souza";
		server.credCardSecurityCode = "123";
		server.credCardExpirationDateMonth = "12";
		server.credCardExpirationDateYear = "2030";
		server.credCardExpirationDate = "12/2030";
		server.cpf = cpf;
		// Cents as a string: 179.80 + 15.00 = 194.80, which becomes 19480.
		server.amount = "19480";
		server.numberOfPayments = "1";
		server.items = items;
		server.clientID = "2";
		server.clientFirstName = "Ana";
		server.clientLastName = "Souza";
		server.clientName = "Ana Souza";
		server.clientEmail = "ana@nutrilite.example";
		server.street = "Rua A, 10";
		server.streetComplement = "";
		server.city = "São Paulo";
		server.state = "SP";
		server.zipCode = "01000-000";
		server.phoneNumber = "11 5555-0000";
		return server;
	}


	/** An authorization the gateway declines runs error and marks the payment failed. */
	@Test
	public void declinedAuthorizationRunsError() {
		PaymentBraspagServer server = gateway("12345678901");
		AtomicBoolean ok = new AtomicBoolean(), failed = new AtomicBoolean();
		// start returns before the answer arrives and the runnables run later, so the flags are
		// polled.
		server.start(() -> ok.set(true), () -> failed.set(true));
		// Waits only on failure, so a wrong success shows up as a 10 s timeout rather than a quick
		// assertion.
		waitFor(failed::get);

		assertFalse(ok.get());
		assertFalse(server.mPaymentHelper.success);
		Map<String, String> sent = lastReceived(PAYMENT);
		assertEquals("AuthorizeTransaction", sent.get("SOAPAction"));
		assertEquals(server.requestId, sent.get("OrderId"));
		assertEquals("19480", sent.get("Amount"));
		assertEquals("4111111111111111", sent.get("CardNumber"));
		assertEquals("12/2030", sent.get("CardExpirationDate"));
	}

	/** Authorized: the transaction id reaches the helper and PaymentServer; capture, then void it. */
	@Test
	public void authorizedThenCapturedThenVoided() {
		// Must be set before start, so the backend approves this authorization.
		Backend.setPaymentsAuthorized(true);
		PaymentBraspagServer server = gateway("12345678901");
		AtomicBoolean authorized = new AtomicBoolean(), failed = new AtomicBoolean();
		server.start(() -> authorized.set(true), () -> failed.set(true));
		// Waits on either flag, so a decline fails the assertion below instead of timing out.
		waitFor(() -> authorized.get() || failed.get());

		assertTrue(authorized.get());
		assertTrue(server.mPaymentHelper.success);
		// Capture and void send this id back, so it must reach all three holders.
		String id = server.braspagTransactionId;
		assertNotNull(id);
		assertEquals(id, server.mPaymentHelper.braspagTransactionId);
		assertEquals(id, server.paymentUpdater.braspagTransactionId);

		AtomicBoolean captured = new AtomicBoolean();
		// Capture runs on the same instance and reuses the id kept from authorization.
		server.startCaptureCredit(() -> captured.set(true), () -> failed.set(true));
		waitFor(captured::get);
		assertEquals("CaptureCreditCardTransaction", lastReceived(PAYMENT).get("SOAPAction"));
		assertEquals(id, lastReceived(PAYMENT).get("BraspagTransactionId"));
		// The message argument prints the stored XML when the capture text is missing.
		assertTrue(server.paymentUpdater.antiFraudXML, server.paymentUpdater.antiFraudXML.contains("Captura realizada"));

		AtomicBoolean voided = new AtomicBoolean();
		server.startReleaseCredit(() -> voided.set(true), () -> failed.set(true));
		waitFor(voided::get);
		// failed is shared by all three calls, so this also catches an error during capture.
		assertFalse(failed.get());
		Map<String, String> sent = lastReceived(PAYMENT);
		assertEquals("VoidCreditCardTransaction", sent.get("SOAPAction"));
		assertEquals(id, sent.get("BraspagTransactionId"));
		// The void sends the full amount again, 19480.
		assertEquals("19480", sent.get("Amount"));
	}

	/** The anti-fraud decision is stored: a buyer with an 11-digit CPF is accepted, others reviewed. */
	@Test
	public void antiFraudDecision() {
		// Formatted with dots and a dash, this still holds 11 digits, so it is accepted.
		PaymentBraspagServer server = gateway("123.456.789-01");
		AtomicBoolean done = new AtomicBoolean();
		// Only success is watched here, so a failure shows only as a waitFor timeout.
		server.startAntiFraud(() -> done.set(true), null);
		waitFor(done::get);
		assertEquals("ACCEPT", server.mPaymentHelper.antiFraudDecision);
		Map<String, String> sent = lastReceived(ANTIFRAUD);
		assertEquals("FraudAnalysis", sent.get("SOAPAction"));
		assertEquals("101", sent.get("Sku"));
		assertEquals("2", sent.get("Quantity"));
		// Per-unit cents: 89.90 becomes 8990. Two units make 17980, and 1500 freight brings the
		// grand total to 19480.
		assertEquals("8990", sent.get("UnitPrice"));
		assertEquals("19480", sent.get("GrandTotalAmount"));

		// Four digits are not 11, so the decision comes back as REVIEW.
		server = gateway("1234");
		AtomicBoolean reviewed = new AtomicBoolean();
		server.startAntiFraud(() -> reviewed.set(true), null);
		waitFor(reviewed::get);
		assertEquals("REVIEW", server.mPaymentHelper.antiFraudDecision);
	}

	/**
	 * Calls the gateway cannot read run error: a capture before any authorization (no transaction
	 * id), and an anti-fraud analysis with no request id, as ui.common.MainActivity sends it.
	 */
	@Test
	public void unreadableCallsRunError() {
		PaymentBraspagServer server = gateway("12345678901");
		AtomicBoolean captured = new AtomicBoolean(), notCaptured = new AtomicBoolean();
		// Fresh instance with no authorization, so there is no transaction id to capture.
		server.startCaptureCredit(() -> captured.set(true), () -> notCaptured.set(true));
		waitFor(notCaptured::get);
		assertFalse(captured.get());

		// Same instance, now without a request id.
		server.requestId = null;
		AtomicBoolean analysed = new AtomicBoolean(), notAnalysed = new AtomicBoolean();
		server.startAntiFraud(() -> analysed.set(true), () -> notAnalysed.set(true));
		waitFor(notAnalysed::get);
		assertFalse(analysed.get());
		// No decision is stored when the analysis runs error.
		assertNull(server.mPaymentHelper.antiFraudDecision);
	}
}
