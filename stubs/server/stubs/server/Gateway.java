/*
 * Part of the backend stand-in (see Backend), for the tests and the start command only: a plain
 * stand-in for the payment gateway's SOAP services (pagadorTransaction.asmx and antifraud.asmx),
 * answering in the shapes PaymentBraspagServer walks. No authorization is ever granted unless the
 * billing switch (Backend.setPaymentsAuthorized, a test's own call) is on.
 */
package stubs.server;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers the payment gateway's SOAP actions using the fields that fields(xml) pulls out of a
 * request. answer() first returns a fault for any RequestId or BraspagTransactionId that is not a
 * GUID, then dispatches on the SOAPAction. AuthorizeTransaction issues a random transaction id and
 * records status 1 or 2 in this instance's map, according to the authorized flag. Capture succeeds
 * only from status 1 and moves it to 0; void succeeds from 1 or 0 and moves it to 10. So a capture
 * or void works only after an authorization on the same Gateway. FraudAnalysis keeps no state.
 */
final class Gateway {

    private static final String PAGADOR = "https://www.pagador.com.br/webservice/pagador";
    private static final String ANTIFRAUD = "http://www.braspag.com.br/antifraud/";
    private static final String GUID = "[0-9a-fA-F]{8}(-[0-9a-fA-F]{4}){3}-[0-9a-fA-F]{12}";
    // A leaf element, with or without a prefix: <ant:Cpf>123</ant:Cpf> or <Amount>10</Amount>
    private static final Pattern LEAF = Pattern.compile("<(?:[\\w.-]+:)?([\\w.-]+)(?:\\s[^>]*)?(?<!/)>([^<]*)</");

    // BraspagTransactionId -> status: 1 authorized, 2 not authorized, 0 captured, 10 voided
    private final Map<String, String> transactions = new HashMap<>();

    /** The texts of the request's leaf elements, by name without prefix (the last one wins). */
    static Map<String, String> fields(String xml) {
        Map<String, String> fields = new LinkedHashMap<>();
        Matcher m = LEAF.matcher(xml);
        while (m.find()) {
            fields.put(m.group(1), m.group(2).trim().replace("&lt;", "<").replace("&gt;", ">")
                    .replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&"));
        }
        return fields;
    }

    String answer(String action, Map<String, String> f, boolean authorized) {
        // RequestId and BraspagTransactionId are Guids in the services' schema: text that does not
        // read as one (such as "null") cannot be deserialized and gets a fault.
        for (String guid : new String[] {"RequestId", "BraspagTransactionId"}) {
            if (f.containsKey(guid) && !f.get(guid).matches(GUID)) {
                return fault("Cannot read " + guid + ": " + f.get(guid));
            }
        }
        switch (action) {
            case "AuthorizeTransaction": {
                String id = UUID.randomUUID().toString();
                String status = authorized ? "1" : "2";
                transactions.put(id, status);
                return envelope(action, PAGADOR,
                        text("CorrelationId", f.get("RequestId"))
                        + text("Success", "true")
                        + "<ErrorReportDataCollection />"
                        + "<OrderData>" + text("OrderId", f.get("OrderId"))
                        + text("BraspagOrderId", UUID.randomUUID().toString()) + "</OrderData>"
                        + "<PaymentDataCollection><PaymentDataResponse xsi:type=\"CreditCardDataResponse\">"
                        + text("BraspagTransactionId", id)
                        + text("PaymentMethod", f.get("PaymentMethod"))
                        + text("Amount", f.get("Amount"))
                        + text("AuthorizationCode", authorized ? id.substring(0, 6).toUpperCase() : "")
                        + text("ReturnCode", authorized ? "4" : "2")
                        + text("ReturnMessage", authorized ? "Transação autorizada" : "Transação não autorizada")
                        + text("Status", status)
                        + "</PaymentDataResponse></PaymentDataCollection>");
            }
            case "CaptureCreditCardTransaction":
            case "VoidCreditCardTransaction": {
                String id = f.get("BraspagTransactionId");
                String status = transactions.get(id);
                boolean capture = action.startsWith("Capture");
                boolean done = capture ? "1".equals(status) : "1".equals(status) || "0".equals(status);
                if (done) {
                    transactions.put(id, capture ? "0" : "10");
                }
                return envelope(action, PAGADOR,
                        text("CorrelationId", f.get("RequestId"))
                        + text("Success", String.valueOf(done))
                        + (done ? "<ErrorReportDataCollection />"
                                : "<ErrorReportDataCollection><ErrorReportDataResponse>" + text("ErrorCode", "114")
                                + text("ErrorMessage", "Transação não encontrada ou não autorizada.")
                                + "</ErrorReportDataResponse></ErrorReportDataCollection>")
                        + "<TransactionDataCollection><TransactionDataResponse>"
                        + text("BraspagTransactionId", id)
                        + text("Amount", f.get("Amount"))
                        + text("ReturnCode", done ? "0" : "2")
                        + text("ReturnMessage", done ? (capture ? "Captura realizada" : "Cancelamento realizado")
                                : "Operação negada")
                        + text("Status", done ? "0" : "2")
                        + "</TransactionDataResponse></TransactionDataCollection>");
            }
            case "FraudAnalysis": {
                // A buyer identified by an 11-digit CPF is accepted; any other goes to review.
                String cpf = f.getOrDefault("Cpf", "").replaceAll("\\D", "");
                boolean accept = cpf.length() == 11;
                return envelope(action, ANTIFRAUD,
                        text("TransactionId", UUID.randomUUID().toString())
                        + text("Success", "true")
                        + text("AntiFraudTransactionStatusCode", accept ? "Accept" : "Review")
                        + "<AntiFraudResponse>"
                        + text("Decision", accept ? "ACCEPT" : "REVIEW")
                        + text("ReasonCode", accept ? "100" : "480")
                        + "</AntiFraudResponse>");
            }
            default:
                return fault("Unknown SOAPAction: " + action);
        }
    }

    /** A SOAP fault, which Backend answers with HTTP status 500. */
    private static String fault(String message) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault>" + text("faultcode", "soap:Client")
                + text("faultstring", message) + "</soap:Fault>"
                + "</soap:Body></soap:Envelope>";
    }

    /** soap:Envelope/soap:Body/<action>Response/<action>Result with the result's content. */
    private static String envelope(String action, String namespace, String result) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
                + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">"
                + "<soap:Body><" + action + "Response xmlns=\"" + namespace + "\">"
                + "<" + action + "Result>" + result + "</" + action + "Result>"
                + "</" + action + "Response></soap:Body></soap:Envelope>";
    }

    private static String text(String name, String value) {
        String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + text + "</" + name + ">";
    }
}
