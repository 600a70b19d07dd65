/*
 * Builds SOAP request envelopes for card authorization, capture, void and fraud analysis from
 * public fields the caller fills in, and posts each one on a new background thread with Apache
 * HttpClient before parsing the reply with DOM. Each start method sets url, starts a thread, sends
 * its envelope and passes the body to a parse method that picks the success or error callback. A
 * successful authorization writes the returned transaction id to braspagTransactionId, to
 * mPaymentHelper and through paymentUpdater, and the capture and void envelopes read that field,
 * so they depend on a prior authorization. Only the parsed authorization outcome goes through
 * tryRunOnUI; every other callback runs on the worker thread. mPaymentHelper and paymentUpdater
 * must be set before authorizing, since parsing writes to them.
 */
package br.com.bravimex.nutrilite.core.server;

import android.app.Activity;
import android.util.Log;

import br.com.bravimex.nutrilite.core.helpers.PaymentHelper;
import br.com.bravimex.nutrilite.helpers.loja.ItemCarrinho;
import br.com.bravimex.nutrilite.ui.Nutrilite;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PaymentBraspagServer {

	/**
	 * Static, so every instance shares it, and it is inserted unescaped into all four envelopes.
	 */
	protected static String merchantId = "YOUR_MERCHANT_ID";
	public PaymentServer paymentUpdater;
	protected String url;
	/**
	 * Used as RequestId in every envelope, and also as OrderId in the authorization and as
	 * MerchantReferenceCode in the fraud analysis; it is never passed through escapeXml.
	 */
	public String requestId;	
	public String cpf;
	public String clientID;
	public String numberOfPayments;
	/**
	 * Inserted as given into each Amount element and into GrandTotalAmount; no format or unit
	 * conversion happens in this class.
	 */
	public String amount;
	/**
	 * Sent as PaymentMethod in the authorization, while credCardName below is sent as the Card
	 * element of the fraud analysis; neither is derived from the other.
	 */
	public String credCard;
	public String credCardNumber;
	public String credCardHolderName;
	public String credCardSecurityCode;
	/**
	 * Used only by the authorization; the fraud analysis reads the separate month and year fields,
	 * which the caller must fill in as well.
	 */
	public String credCardExpirationDate;
	public String fingerPrintId;	
	/**
	 * Written by parseDoc from the authorization reply and read by the capture and void envelopes,
	 * so those envelopes contain the text null until an authorization has succeeded.
	 */
	public String braspagTransactionId;
	public String credCardName;
	/**
	 * Iterated by getAntiFraudCall, so a null list throws there; startAntiFraud catches that and
	 * runs error. An empty list yields an empty ItemDataCollection.
	 */
	public List<ItemCarrinho> items;
	public PaymentHelper mPaymentHelper;
	
	
	/**
	 * First and last name feed only the fraud analysis, while clientName feeds only the
	 * authorization; the caller sets each independently.
	 */
	public String clientFirstName;
	public String clientLastName;
	public String clientName;
	public String clientEmail;
	public String street;
	public String streetComplement;
	public String phoneNumber;    
	public String city;
	public String zipCode;
	public String state;
	public String credCardExpirationDateYear;
	public String credCardExpirationDateMonth;


	/**
	 * Assembles the authorization envelope with fixed TransactionType 1, PaymentPlan 0, BRL
	 * currency and no address data. Caller-supplied text goes through escapeXml, which returns
	 * null for null, and string concatenation then writes the literal text null into that element.
	 */
	public String getFirstCall(){
		String authorize = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soap:Body>" +
				"<AuthorizeTransaction xmlns=\"https://www.pagador.com.br/webservice/pagador\">" +
				"<request>" +
				"<RequestId>" + requestId + "</RequestId>" +
				"<Version>1.1</Version>" +
				"<OrderData>" +
				"<MerchantId>" + merchantId + "</MerchantId>" +
				"<OrderId>" + requestId + "</OrderId>" +
				"<BraspagOrderId xsi:nil=\"true\" />" +
				"</OrderData>" +
				"<PaymentDataCollection>" +
				"<PaymentDataRequest xsi:type=\"CreditCardDataRequest\">" +
				"<PaymentMethod>" + escapeXml(credCard) + "</PaymentMethod>" +
				"<Amount>" + escapeXml(amount) + "</Amount>" +
				"<Currency>BRL</Currency>" +
				"<Country>BRA</Country>" +
				"<NumberOfPayments>" + escapeXml(numberOfPayments) + "</NumberOfPayments>" +
				"<PaymentPlan>0</PaymentPlan>" +
				"<TransactionType>1</TransactionType>" +
				"<CardHolder>" + escapeXml(credCardHolderName) +"</CardHolder>"+
				"<CardNumber>" + escapeXml(credCardNumber) + "</CardNumber>" +
				"<CardSecurityCode>" + escapeXml(credCardSecurityCode) + "</CardSecurityCode>"+
				"<CardExpirationDate>" + escapeXml(credCardExpirationDate) + "</CardExpirationDate>" +
				"<AdditionalDataCollection xsi:nil=\"true\"/>" +
				"</PaymentDataRequest>" +
				"</PaymentDataCollection>" +
				"<CustomerData>" +
				"<CustomerIdentity>" + escapeXml(cpf) + "</CustomerIdentity>" +
				"<CustomerName>" + escapeXml(clientName) + "</CustomerName>" +
				"<CustomerEmail>" + escapeXml(clientEmail) + "</CustomerEmail>" +
				"<CustomerAddressData xsi:nil=\"true\" />" +
				"<DeliveryAddressData xsi:nil=\"true\" />" +
				"</CustomerData>" +
				"</request>" +
				"</AuthorizeTransaction>" +
				"</soap:Body>" +
				"</soap:Envelope>";

		return authorize;
	}	

	/**
	 * Capture envelope: merchant id, transaction id from the authorization, amount and request id,
	 * all concatenated without escaping.
	 */
	public String getCaptureCreditCall() {
		String captureCredit = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soap:Body>" +
				"<CaptureCreditCardTransaction xmlns=\"https://www.pagador.com.br/webservice/pagador\">" +
				"<request>" +
				"<MerchantId>" + merchantId + "</MerchantId>" +
				"<TransactionDataCollection>" +
				"<TransactionDataRequest>" +
				"<BraspagTransactionId>" + braspagTransactionId  + "</BraspagTransactionId>" +
				"<Amount>" + amount + "</Amount>" +
				"</TransactionDataRequest>" +
				"</TransactionDataCollection>" +
				"<RequestId>" + requestId + "</RequestId>" +
				"<Version>1.0</Version>" +
				"</request>" +
				"</CaptureCreditCardTransaction>" +
				"</soap:Body>" +
				"</soap:Envelope>";

		return captureCredit;
	}

	/**
	 * Void envelope with the same fields and shape as the capture envelope, differing only in the
	 * operation element name.
	 */
	protected String getReleaseCreditCall() {
		String releaseCredit = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" +
				"<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
				"<soap:Body>" +
				"<VoidCreditCardTransaction xmlns=\"https://www.pagador.com.br/webservice/pagador\">" +
				"<request>" +
				"<MerchantId>" + merchantId + "</MerchantId>" +
				"<TransactionDataCollection>" +
				"<TransactionDataRequest>" +
				"<BraspagTransactionId>" + braspagTransactionId + "</BraspagTransactionId>" +
				"<Amount> " + amount + "</Amount>" +
				"</TransactionDataRequest>" +
				"</TransactionDataCollection>" +
				"<RequestId>" + requestId + "</RequestId>" +
				"<Version>1.0</Version>" +
				"</request>" +
				"</VoidCreditCardTransaction >" +
				"</soap:Body>" +
				"</soap:Envelope>";

		return releaseCredit;
	}

	/**
	 * Fraud-analysis envelope; bill-to and ship-to data are filled from the same address and name
	 * fields, and the item list is appended in the loop below before the totals are closed.
	 */
	protected String getAntiFraudCall() {
		String antiFraud = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ant=\"http://www.braspag.com.br/antifraud/\" xmlns:pag=\"https://www.pagador.com.br/webservice/pagador\">"
				+ "<soapenv:Header/><soapenv:Body>"
				+ "<ant:FraudAnalysis><ant:request><ant:RequestId>"
				+ requestId
				+ "</ant:RequestId><ant:Version>1.1</ant:Version><ant:AntiFraudSequenceType>AnalyseOnly</ant:AntiFraudSequenceType>"
				+ "<ant:DocumentData><ant:Cpf>"
				+ escapeXml(cpf)
				+ "</ant:Cpf></ant:DocumentData>"
				+ "<ant:AntiFraudRequest><ant:BillToData><ant:CustomerId>"
				+ escapeXml(clientID)
				+ "</ant:CustomerId><ant:City>"
				+ escapeXml(city)
				+ "</ant:City><ant:Country>BR</ant:Country><ant:Email>"
				+ escapeXml(clientEmail)
				+ "</ant:Email><ant:FirstName>"
				+ escapeXml(clientFirstName)
				+ "</ant:FirstName><ant:LastName>"
				+ escapeXml(clientLastName)
				+ "</ant:LastName><ant:State>"
				+ escapeXml(state)
				+ "</ant:State><ant:Street1>"
				+ escapeXml(street)
				+ "</ant:Street1><ant:Street2>"
				+ escapeXml(streetComplement)
				+ "</ant:Street2><ant:PostalCode>"
				+ escapeXml(zipCode)
				+ "</ant:PostalCode><ant:PhoneNumber>"
				+ escapeXml(phoneNumber)
				+ "</ant:PhoneNumber><ant:IpAddress></ant:IpAddress></ant:BillToData>"
				+ "<ant:Comments></ant:Comments><ant:ShipToData><ant:City>"
				+ escapeXml(city)
				+ "</ant:City><ant:Country>BR</ant:Country><ant:FirstName>"
				+ escapeXml(clientFirstName)
				+ "</ant:FirstName><ant:LastName>"
				+ escapeXml(clientLastName)
				+ "</ant:LastName><ant:PhoneNumber>"
				+ escapeXml(phoneNumber)
				+ "</ant:PhoneNumber><ant:PostalCode>"
				+ escapeXml(zipCode)
				+ "</ant:PostalCode><ant:ShippingMethod>Other</ant:ShippingMethod><ant:State>"
				+ escapeXml(state)
				+ "</ant:State>"
				+ "<ant:Street1>"
				+ escapeXml(street)
				+ "</ant:Street1><ant:Street2>"
				+ escapeXml(streetComplement)
				+ "</ant:Street2></ant:ShipToData><ant:CardData>"
				+ "<ant:AccountNumber>"
				+ escapeXml(credCardNumber)
				+ "</ant:AccountNumber><ant:Card>"
				+ escapeXml(credCardName)
				+ "</ant:Card><ant:ExpirationMonth>"
				+ escapeXml(credCardExpirationDateMonth)
				+ "</ant:ExpirationMonth><ant:ExpirationYear>"
				+ escapeXml(credCardExpirationDateYear)
				+ "</ant:ExpirationYear>"
				+ "</ant:CardData><ant:ItemDataCollection>";
		// Each item's unit price is converted to whole cents by truncation: a price of 12.345
		// times 100 gives 1234.5, and intValue yields 1234. Only the product name is escaped; the
		// id and quantity are written as returned.
		for(ItemCarrinho item: items){
			antiFraud+= "<ant:ItemData><ant:ProductData><ant:Name>"
					+ escapeXml(item.getProduto().getNome())
					+ "</ant:Name><ant:Sku>"
					+ item.getProduto().getId()
					+ "</ant:Sku><ant:Quantity>"+item.getQuantidade()+"</ant:Quantity>"
					+ "<ant:UnitPrice>"
					+ item.getProduto().getPreco().multiply(new BigDecimal(100)).intValue()
					+ "</ant:UnitPrice></ant:ProductData></ant:ItemData>";
		}
		// Closes the item list and adds the grand total from amount, reusing requestId as the
		// merchant reference code.
		antiFraud+="</ant:ItemDataCollection>"
				+ "<ant:PurchaseTotalsData><ant:Currency>BRL</ant:Currency><ant:GrandTotalAmount>"
				+ escapeXml(amount)
				+ "</ant:GrandTotalAmount></ant:PurchaseTotalsData>"
				+ "<ant:MerchantReferenceCode>" + requestId + "</ant:MerchantReferenceCode></ant:AntiFraudRequest>"
				+ "<ant:MerchantId>" + merchantId + "</ant:MerchantId></ant:request>"
				+ "</ant:FraudAnalysis></soapenv:Body></soapenv:Envelope>";
		return antiFraud;
	}

	// Escapes free text so it cannot break or alter the surrounding XML; null stays null
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// '&' is replaced first, otherwise the '&' of "&lt;" would be escaped again into
		// "&amp;lt;".
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Sends the authorization. BasicResponseHandler throws on an HTTP status of 300 or above, and
	 * any exception from building or sending the request runs error directly on this worker
	 * thread, not through tryRunOnUI.
	 */
	public void start(final Runnable success,final Runnable error) {
		url = "https://www.pagador.com.br/webservice/pagadorTransaction.asmx";
		
		Log.d("BraspagDebug", "First call, begin");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("BraspagDebug", "First call, calling");
					HttpClient httpclient = new DefaultHttpClient();			    
					HttpPost httppost = new HttpPost(url);			    
					ResponseHandler<String> responseHandler = new BasicResponseHandler();			    
					try {
						String str = getFirstCall();
						httppost.setHeader("SOAPAction",
								"https://www.pagador.com.br/webservice/pagador/AuthorizeTransaction");
						httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
						// The body is encoded as UTF-8 bytes so that it matches the charset
						// declared in the Content-Type header.
						byte[] encoded = str.getBytes("UTF-8");
						HttpEntity stringEntity = new ByteArrayEntity(encoded);
						httppost.setEntity(stringEntity);
						String responseBody = httpclient.execute(httppost,responseHandler);
						Log.d("BraspagDebug", responseBody);
						Log.d("BraspagDebug", "First call, response");
						// From here on the callbacks are chosen by the parser, so this method
						// itself runs neither on a normal reply.
						parseStartResponse(responseBody, success, error);
					} catch (Exception ex) {
						ex.printStackTrace();
						Log.d("BraspagDebug", "First call, error");
						error.run();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.d("BraspagDebug", "First call, error");
					error.run();
				}
			}
		});
		thread.start();
	}

	/**
	 * Malformed XML, or a missing element that makes parseDoc throw a NullPointerException, is
	 * caught here and runs error on the worker thread.
	 */
	private void parseStartResponse(String response, Runnable success,Runnable error) {
		try {
			Document doc = loadXMLFromString(response);
			parseDoc(doc, success,error);
			Log.d("BraspagDebug", "First call, end");
		} catch (Exception e) {
			e.printStackTrace();
			error.run();
		}
	}

	/**
	 * Walks Envelope, Body, AuthorizeTransactionResponse and AuthorizeTransactionResult by tag
	 * name. The parser from loadXMLFromString is not namespace aware by default, so the match
	 * relies on the reply using the soap prefix literally; any missing step throws and reaches
	 * error in parseStartResponse.
	 */
	protected void parseDoc(Document doc, Runnable success,Runnable error) throws Exception {
		NodeList list = doc.getElementsByTagName("soap:Envelope");    	    	
		Element element = (Element) list.item(0);
		element = (Element) element.getElementsByTagName("soap:Body").item(0);
		element = (Element) element.getElementsByTagName("AuthorizeTransactionResponse").item(0);
		element = (Element) element.getElementsByTagName("AuthorizeTransactionResult").item(0);    	    

		NodeList success1 = element.getElementsByTagName("Success");
		Element success2 = (Element) success1.item(0);
		// Boolean parsing is true only for the text true in any letter case; anything else,
		// including an empty element, takes the failure branch.
		boolean success3 = new Boolean(success2.getTextContent());    	    
		if(success3){
			element = (Element) element.getElementsByTagName("PaymentDataCollection").item(0);
			element = (Element) element.getElementsByTagName("PaymentDataResponse").item(0);
			NodeList status = element.getElementsByTagName("Status");
			Element status2 = (Element) status.item(0);
			String status3 = status2.getTextContent();
			// A Status of exactly 1 is treated as approved. The transaction id below is still read
			// and propagated for any other status, as long as Success was true.
			if(status3.equalsIgnoreCase("1")){
				mPaymentHelper.success = true;
			}else{
				mPaymentHelper.success = false;
			}
			NodeList nBraspagTransactionId = element.getElementsByTagName("BraspagTransactionId");
			Element nBraspagTransactionId2 = (Element) nBraspagTransactionId.item(0);	    		
			braspagTransactionId = nBraspagTransactionId2.getTextContent();
			
			mPaymentHelper.braspagTransactionId = braspagTransactionId;
			
			paymentUpdater.setBraspagTransactionId(braspagTransactionId);
		}
		else{
			mPaymentHelper.success = false;
		}

		// The outcome is posted through tryRunOnUI so the callback runs on the UI thread when an
		// activity is available.
		if(mPaymentHelper.success){
			tryRunOnUI(success);
		} else {
			tryRunOnUI(error);
		}
	}

	/**
	 * Requires braspagTransactionId from a prior authorize. success, or error on a network, HTTP or
	 * parse failure, runs on the worker thread.
	 */
	public void startCaptureCredit(final Runnable success, final Runnable error) {
		url = "https://www.pagador.com.br/webservice/pagadorTransaction.asmx";

		Log.d("BraspagDebug", "Capture credit, begin");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("BraspagDebug", "Capture credit, calling");
					HttpClient httpclient = new DefaultHttpClient();			    
					HttpPost httppost = new HttpPost(url);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();			    
					try {
						String str = getCaptureCreditCall();
						Log.d("BraspagDebug", str);
						httppost.setHeader(
								"SOAPAction",
								"https://www.pagador.com.br/webservice/pagador/CaptureCreditCardTransaction");
						httppost.setHeader("Content-Type", "text/xml; charset=utf-8");
						HttpEntity stringEntity = new ByteArrayEntity(str.getBytes("UTF-8"));
						httppost.setEntity(stringEntity);
						String responseBody = httpclient.execute(httppost,responseHandler);
						Log.d("BraspagDebug", responseBody);
						Log.d("BraspagDebug", "Capture credit, response");
						// Runs success or error on this worker thread; callers that touch views
						// must switch threads themselves.
						parseResponseCaptureCredit(responseBody, success, error);
					} catch (Exception ex) {
						Log.d("BraspagDebug", "Capture credit, error");
						ex.printStackTrace();
						error.run();
					}
				} catch (Exception e) {
					Log.d("BraspagDebug", "Capture credit, error");
					 e.printStackTrace();
					error.run();
				}
			}
		});
		thread.start();

	}

	/**
	 * The raw reply is handed to paymentUpdater before parsing, so it is stored even when the XML
	 * then fails to parse. Because parseDocCaptureCredit does nothing here, success runs for any
	 * well-formed reply, whatever it says.
	 */
	private void parseResponseCaptureCredit(String response,final Runnable success,final Runnable error) {
		try {
			paymentUpdater.setAntiFraudXML(response);
			Document doc = loadXMLFromString(response);
			parseDocCaptureCredit(doc);
			Log.d("BraspagDebug", "Capture credit, end response");
			success.run();
		} catch (Exception e) {
			e.printStackTrace();
			error.run();
		}
	}

	/**
	 * Empty hook; an override that throws sends the flow to error in parseResponseCaptureCredit.
	 */
	protected void parseDocCaptureCredit(Document doc){
	}

	/**
	 * Same flow as capture, using the void envelope; both callbacks run on the worker thread.
	 */
	public void startReleaseCredit(final Runnable success, final Runnable error) {
		url = "https://www.pagador.com.br/webservice/pagadorTransaction.asmx";

		Log.d("BraspagDebug", "Release credit, begin");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("BraspagDebug", "Release credit, calling");
					HttpClient httpclient = new DefaultHttpClient();			    
					HttpPost httppost = new HttpPost(url);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();			    
					try {
						String str = getReleaseCreditCall();
						Log.d("BraspagDebug", str);
						httppost.setHeader("SOAPAction",
								"https://www.pagador.com.br/webservice/pagador/VoidCreditCardTransaction");
						httppost.setHeader("Content-Type",
								"text/xml; charset=utf-8");
						HttpEntity stringEntity = new ByteArrayEntity(
								str.getBytes("UTF-8"));
						httppost.setEntity(stringEntity);
						String responseBody = httpclient.execute(httppost,
								responseHandler);
						Log.d("BraspagDebug", responseBody);
						Log.d("BraspagDebug", "Release credit, response");
						parseResponseReleaseCredit(responseBody, success, error);
					} catch (Exception ex) {
						Log.d("BraspagDebug", "Release credit, error");
						ex.printStackTrace();
						error.run();
					}
				} catch (Exception e) {
					Log.d("BraspagDebug", "Release credit, error");
					e.printStackTrace();
					error.run();
				}
			}
		});
		thread.start();
	}

	/**
	 * Like the capture handler, but nothing from the reply is stored; success follows any reply
	 * that parses.
	 */
	private void parseResponseReleaseCredit(String response,final Runnable success,final Runnable error) {
		try {
			Document doc = loadXMLFromString(response);
			parseDocReleaseCredit(doc);
			Log.d("BraspagDebug", "Release credit, end response");
			success.run();
		} catch (Exception e) {
			e.printStackTrace();
			error.run();
		}
	}

	/**
	 * Empty hook; an override that throws makes parseResponseReleaseCredit run error.
	 */
	protected void parseDocReleaseCredit(Document doc){
	}

	/**
	 * Posts to a different endpoint from the other three operations and needs items to be set,
	 * because the envelope is built inside the thread.
	 */
	public void startAntiFraud(final Runnable success, final Runnable error) {
		url = "https://homologacao.braspag.com.br/AntiFraudews/antifraud.asmx?";

		Log.d("BraspagDebug", "Start anti fraud, begin");
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Log.d("BraspagDebug", "Start anti fraud, calling");
					HttpClient httpclient = new DefaultHttpClient();			    
					HttpPost httppost = new HttpPost(url);
					ResponseHandler<String> responseHandler = new BasicResponseHandler();			    
					try {
						String str = getAntiFraudCall();
						httppost.setHeader("SOAPAction",
								"http://www.braspag.com.br/antifraud/FraudAnalysis");
						httppost.setHeader("Content-Type","text/xml; charset=utf-8");
						byte[] encoded = str.getBytes("UTF-8");
						HttpEntity stringEntity = new ByteArrayEntity(encoded);
						httppost.setEntity(stringEntity);
						String responseBody = httpclient.execute(httppost,responseHandler);
						Log.d("BraspagDebug", responseBody);
						Log.d("BraspagDebug", "Start anti fraud, response");
						parseResponseAntiFraud(responseBody, success, error);
					} catch (Exception ex) {
						Log.d("BraspagDebug", "Start anti fraud, error");
						ex.printStackTrace();
						error.run();
					}
				} catch (Exception e) {
					Log.d("BraspagDebug", "Start anti fraud, error");
					e.printStackTrace();
					error.run();
				}
			}
		});
		thread.start();
	}

	/**
	 * success runs once the decision text is stored; the decision value itself is not inspected
	 * here, so callers read mPaymentHelper.antiFraudDecision to act on it.
	 */
	private void parseResponseAntiFraud(String response,final Runnable success,final Runnable error) {
		try {
			Document doc = loadXMLFromString(response);
			parseDocAntiFraud(doc);
			Log.d("BraspagDebug", "Start anti fraud, end response");
			success.run();
		} catch (Exception e) {
			e.printStackTrace();
			error.run();
		}
	}

	/**
	 * Stores the Decision text unchecked. A missing element throws a NullPointerException, which
	 * parseResponseAntiFraud catches, so error runs instead of success.
	 */
	protected void parseDocAntiFraud(Document doc){
		NodeList list = doc.getElementsByTagName("soap:Envelope");
		Element element = (Element) list.item(0);
		element = (Element) element.getElementsByTagName("soap:Body").item(0);
		element = (Element) element.getElementsByTagName("FraudAnalysisResponse").item(0);
		element = (Element) element.getElementsByTagName("FraudAnalysisResult").item(0);
		element = (Element) element.getElementsByTagName("AntiFraudResponse").item(0);
		element = (Element) element.getElementsByTagName("Decision").item(0);
		mPaymentHelper.antiFraudDecision = element.getTextContent();
	}
	
	/**
	 * Parses a whole string into a DOM Document; any parse error is thrown to the caller, and each
	 * parse method catches it and runs error.
	 */
	public static Document loadXMLFromString(String xml) throws Exception
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// the platform parser does not support this feature
		}
		// Leaves entity references as nodes instead of replacing them with their text; this still
		// applies when the doctype feature above could not be set.
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		return builder.parse(is);
	}

	/**
	 * A null runnable is ignored. If there is no current activity, getCurrentActivity returns null
	 * and the call throws, or any other exception occurs, the runnable runs on the calling thread
	 * instead, so it is never dropped.
	 */
	protected void tryRunOnUI(Runnable runnable) {
		if (runnable != null) {
			Nutrilite nutrilite = (Nutrilite) Nutrilite.getAppContext();
			try {
				Activity currentActivity = nutrilite.getCurrentActivity();
				currentActivity.runOnUiThread(runnable);
			} catch (Exception e) {
				runnable.run();
			}
		}
	}	


}
