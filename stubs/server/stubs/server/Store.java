/*
 * Part of the backend stand-in (see Backend), for the tests and the start command only: the state
 * read from stubs/data.json and the JSON answers of the store API, the nutritional-test API and
 * the account web service that it replaces. Every answer is computed from the request and the
 * state; registrations, passwords, terms, purchases, tests and locations change the state.
 */
package stubs.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the three JSON APIs from one mutable JSONObject. answer() routes by path prefix, each API
 * switches on the remaining operation, and a null result means the path is unknown. Lookups go
 * through find(), which compares values as text and returns null for a blank value, so a blank id
 * never matches a user. New users and purchases get ids one above the largest existing one, and
 * tests, locations and questionnaires start empty on each construction. The nutritional-test
 * operations other than auth need a token that auth issued on this same instance. Each login
 * replaces the user's token.
 */
final class Store {

    // Keys of the age and question items of "nutritional-test", as Age(JSONObject) and
    // Question(JSONObject) read them.
    static final String AGE_ID = "id", AGE_ORDER = "order", AGE_TEXT = "age";
    static final String QUESTION_ID = "id", QUESTION_ORDER = "order", QUESTION_TEXT = "question";
    // The key of the terms text in the "terms" answer.
    static final String TERMS = "terms";
    // getApiParameters() identifies the app by its package name: any parameter that carries it.
    static final String APP = "br.com.bravimex.nutrilite";
    // Purchase lines: items[<i>][product_id], items[<i>][quantity], items[<i>][price].
    static final Pattern LINE = Pattern.compile("items\\[(\\d+)\\]\\[(\\w+)\\]");
    static final String LINE_PRODUCT = "product_id", LINE_QUANTITY = "quantity", LINE_PRICE = "price";

    private static final Locale BR = new Locale("pt", "BR");

    private final JSONObject data;
    private final Set<String> accessTokens = new HashSet<>();

    Store(JSONObject data) throws JSONException {
        this.data = data;
        data.put("locations", new JSONArray());
        data.put("tests", new JSONArray());
        data.put("questionnaires", new JSONArray());
    }

    /** The answer for a path, or null for a path no API has. */
    JSONObject answer(String path, Map<String, String> p) throws JSONException {
        if (path.startsWith(Backend.STORE)) {
            return store(path.substring(Backend.STORE.length()), p);
        } else if (path.startsWith(Backend.TEST_API)) {
            return testApi(path.substring(Backend.TEST_API.length()), p);
        } else if (path.startsWith(Backend.ACCOUNT)) {
            return account(path.substring(Backend.ACCOUNT.length()), p);
        }
        return null;
    }

    // Store API (BuildConfig.BASE_URL)
    private JSONObject store(String op, Map<String, String> p) throws JSONException {
        switch (op) {
            case "authentication": {
                JSONObject user = find("users", "ecommerce_id", p.get("ecommerce_id"));
                if (user == null || user.optBoolean("businessman") != "1".equals(p.get("is_businessman"))) {
                    return error("Usuário ou senha inválidos.");
                }
                if (user.isNull("password")) {
                    return error("Defina a sua senha para o primeiro acesso.").put("message_code", "needs_password");
                }
                if (!user.getString("password").equals(p.get("password"))) {
                    return error("Usuário ou senha inválidos.");
                }
                return userJson(login(user)).put("status", "SUCCESS");
            }
            case "authentication/define-password": {
                JSONObject user = find("users", "ecommerce_id", p.get("ecommerce_id"));
                if (user == null || blank(p.get("password"))) {
                    return error("Não foi possível definir a senha.");
                }
                user.put("password", p.get("password"));
                return success();
            }
            case "address/city": {
                JSONArray items = new JSONArray();
                JSONObject state = find("states", "acronym", p.get("state_acronym"));
                if (state != null) {
                    JSONArray cities = state.getJSONArray("cities");
                    for (int i = 0; i < cities.length(); i++) {
                        JSONObject city = cities.getJSONObject(i);
                        items.put(new JSONObject().put("id", city.getString("id"))
                                .put("name", city.getString("name")).put("state_id", state.getString("id")));
                    }
                }
                return new JSONObject().put("items", items);
            }
            case "shipping": {
                BigDecimal value = number(p.get("value"));
                if (value == null) {
                    return error("Valor do pedido inválido.");
                }
                JSONObject rule = data.getJSONObject("shipping");
                String freight = value.compareTo(new BigDecimal(rule.getString("free_over"))) > 0
                        ? "0.00" : rule.getString("value");
                return new JSONObject().put("term", new JSONArray().put(new JSONObject().put("value", freight)));
            }
            case "faq":
                return new JSONObject().put("items", data.getJSONArray("faq"));
            case "location":
                data.getJSONArray("locations").put(new JSONObject(p).put("date", now()));
                return success();
            case "products":
                return new JSONObject().put("items", data.getJSONArray("products"));
            case "terms":
                return new JSONObject().put(TERMS, data.getString("terms"));
            case "purchase/history": {
                JSONArray items = new JSONArray();
                JSONArray purchases = data.getJSONArray("purchases");
                for (int i = purchases.length() - 1; i >= 0; i--) {
                    if (purchases.getJSONObject(i).getString("user_id").equals(p.get("user_id"))) {
                        items.put(purchases.getJSONObject(i));
                    }
                }
                return new JSONObject().put("items", items);
            }
            case "user/update": {
                JSONObject user = find("users", "id", p.get("user_id"));
                if (user == null || blank(p.get("ecommerce_id"))) {
                    return error("Não foi possível atualizar os dados.");
                }
                user.put("ecommerce_id", p.get("ecommerce_id"));
                return success().put("ecommerce_id", user.getString("ecommerce_id"));
            }
            case "purchase":
                return purchase(p);
            default:
                return null;
        }
    }

    /** Records the purchase of the lines items[<i>][...] for user_id; it then shows in the history. */
    private JSONObject purchase(Map<String, String> p) throws JSONException {
        JSONObject user = find("users", "id", p.get("user_id"));
        if (user == null) {
            return error("Usuário não encontrado.");
        }
        Map<Integer, Map<String, String>> lines = new TreeMap<>();
        for (Map.Entry<String, String> parameter : p.entrySet()) {
            Matcher m = LINE.matcher(parameter.getKey());
            if (m.matches()) {
                lines.computeIfAbsent(Integer.valueOf(m.group(1)), i -> new TreeMap<>())
                        .put(m.group(2), parameter.getValue());
            }
        }
        if (lines.isEmpty()) {
            return error("Nenhum produto no pedido.");
        }
        boolean businessman = user.optBoolean("businessman");
        JSONArray items = new JSONArray();
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, String> line : lines.values()) {
            JSONObject product = find("products", "id", line.get(LINE_PRODUCT));
            BigDecimal quantity = number(line.get(LINE_QUANTITY));
            if (product == null || quantity == null) {
                return error("Produto inválido no pedido.");
            }
            BigDecimal price = number(line.get(LINE_PRICE));
            if (price == null) {
                price = new BigDecimal(product.getJSONObject("prices").getString(businessman ? "employ" : "client"));
            }
            BigDecimal points = businessman ? new BigDecimal(product.getString("points")).multiply(quantity) : BigDecimal.ZERO;
            items.put(new JSONObject().put("product_name", product.getString("name"))
                    .put("product_quantity", quantity.toPlainString())
                    .put("product_price", price.setScale(2, RoundingMode.HALF_UP).toPlainString())
                    .put("product_points", points.toPlainString()));
            sum = sum.add(price.multiply(quantity));
        }
        BigDecimal total = number(p.get("total"));
        JSONArray purchases = data.getJSONArray("purchases");
        String id = String.valueOf(nextId(purchases, "purchase_id"));
        purchases.put(new JSONObject().put("user_id", user.getString("id")).put("purchase_id", id)
                .put("total", (total != null ? total : sum).setScale(2, RoundingMode.HALF_UP).toPlainString())
                .put("date", now()).put("items", items));
        return success().put("purchase_id", id);
    }

    // Nutritional-test API (BuildConfig.NEW_BASE_URL); errors are {"error": ...}
    private JSONObject testApi(String op, Map<String, String> p) throws JSONException {
        if (op.equals("auth")) {
            if (!p.containsValue(APP)) {
                return new JSONObject().put("error", "Aplicativo não identificado.");
            }
            String token = UUID.randomUUID().toString();
            accessTokens.add(token);
            return new JSONObject().put("access_token", token);
        }
        if (!op.equals("nutritional-test") && !op.equals("nutritional-test/save")) {
            return null;
        }
        if (!accessTokens.contains(p.get("access_token"))) {
            return new JSONObject().put("error", "Token de acesso inválido.");
        }
        if (op.equals("nutritional-test")) {
            JSONArray ages = new JSONArray();
            JSONArray questions = new JSONArray();
            for (int i = 0; i < data.getJSONArray("ages").length(); i++) {
                JSONObject age = data.getJSONArray("ages").getJSONObject(i);
                ages.put(new JSONObject().put(AGE_ID, age.getInt("id")).put(AGE_ORDER, age.getInt("order"))
                        .put(AGE_TEXT, age.getString("text")));
            }
            for (int i = 0; i < data.getJSONArray("questions").length(); i++) {
                JSONObject question = data.getJSONArray("questions").getJSONObject(i);
                questions.put(new JSONObject().put(QUESTION_ID, question.getInt("id"))
                        .put(QUESTION_ORDER, question.getInt("order")).put(QUESTION_TEXT, question.getString("text")));
            }
            return new JSONObject().put("new_ages", ages).put("new_questions", questions);
        }
        return testResult(p);
    }

    /** IMC = weight / height², its band, a diet level from the profile, products from the "yes" answers. */
    private JSONObject testResult(Map<String, String> p) throws JSONException {
        BigDecimal heightValue = number(p.get("height"));
        BigDecimal weightValue = number(p.get("weight"));
        if (heightValue == null || weightValue == null || heightValue.signum() <= 0) {
            return new JSONObject().put("error", "Informe altura e peso válidos.");
        }
        double height = heightValue.doubleValue();
        double imc = weightValue.doubleValue() / (height * height);
        String label = imc < 18.5 ? "Abaixo do peso" : imc < 25 ? "Peso normal" : imc < 30 ? "Sobrepeso" : "Obesidade";
        String suggestion = String.format(BR, "Para a sua altura, o peso saudável fica entre %.1f kg e %.1f kg.",
                18.5 * height * height, 24.9 * height * height);

        // Calories for the healthy weight (IMC 22): 30 kcal/kg for men, 27 for women; 300 less
        // above the normal band, 300 more below it, 100 less for each age range after the second.
        JSONObject age = find("ages", "id", p.get("age"));
        int ageOrder = age == null ? 1 : age.getInt("order");
        double kcal = 22 * height * height * ("female".equals(p.get("gender")) ? 27 : 30);
        kcal += imc >= 25 ? -300 : imc < 18.5 ? 300 : 0;
        kcal -= 100 * Math.max(0, ageOrder - 2);
        long diet = Math.max(1200, Math.round(kcal / 100) * 100);

        Set<String> lines = new HashSet<>();
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            if ("1".equals(p.get("questions[" + question.getInt("id") + "]"))) {
                JSONArray questionLines = question.getJSONArray("lines");
                for (int j = 0; j < questionLines.length(); j++) {
                    lines.add(questionLines.getString(j));
                }
            }
        }
        JSONArray suggested = new JSONArray();
        JSONArray products = data.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (lines.contains(products.getJSONObject(i).getString("line"))) {
                suggested.put(Long.parseLong(products.getJSONObject(i).getString("id")));
            }
        }

        JSONObject result = new JSONObject()
                .put("imc", String.format(Locale.ROOT, "%.1f", imc))
                .put("imc_label", label)
                .put("imc_suggestion", suggestion)
                .put("diet_suggestion", diet + " kcal")
                .put("diet_pdf", "https://portal.example/stub/diet.pdf")
                .put("suggested_products", suggested);
        data.getJSONArray("tests").put(new JSONObject(p).put("result", result));
        return result;
    }

    // Account web service (WebService.urlws); status SUCCESS or ERROR
    private JSONObject account(String op, Map<String, String> p) throws JSONException {
        switch (op) {
            case "authentication": {
                boolean facebook = p.containsKey("facebook_id");
                JSONObject user = facebook ? find("users", "facebook_id", p.get("facebook_id"))
                        : find("users", "email", p.get("email"));
                if (user == null || !facebook && (user.isNull("password")
                        || !user.getString("password").equals(p.get("password")))) {
                    return error("E-mail e/ou senha inválidos.");
                }
                return success().put("user", userJson(login(user)));
            }
            case "authentication/forgot-password":
                return find("users", "email", p.get("email")) == null
                        ? error("E-mail não cadastrado.") : success().put("message", "Senha enviada para o e-mail.");
            case "register": {
                if (blank(p.get("email")) || blank(p.get("name")) || blank(p.get("password")) && blank(p.get("facebook_id"))) {
                    return error("Preencha todas as informações.");
                }
                if (find("users", "email", p.get("email")) != null || find("users", "facebook_id", p.get("facebook_id")) != null) {
                    return error("E-mail já cadastrado.");
                }
                JSONArray users = data.getJSONArray("users");
                String name = p.get("name").trim();
                int space = name.indexOf(' ');
                JSONObject user = new JSONObject()
                        .put("id", String.valueOf(nextId(users, "id"))).put("ecommerce_id", "")
                        .put("password", p.containsKey("password") ? p.get("password") : JSONObject.NULL)
                        .put("businessman", false).put("terms", false)
                        .put("name", space < 0 ? name : name.substring(0, space))
                        .put("last_name", space < 0 ? "" : name.substring(space + 1).trim())
                        .put("email", p.get("email"))
                        .put("facebook_id", p.containsKey("facebook_id") ? p.get("facebook_id") : JSONObject.NULL)
                        .put("address", new JSONObject().put("street", "").put("complement", "").put("city", "")
                                .put("state", "").put("postal", "").put("country", "Brasil").put("phone", ""));
                users.put(user);
                return success().put("user_id", user.getString("id"));
            }
            case "register/update": {
                JSONObject user = find("users", "id", p.get("user_id"));
                if (user == null) {
                    return error("Usuário não encontrado.");
                }
                user.put("terms", "1".equals(p.get("terms")));
                return success();
            }
            case "test": {
                JSONArray questionnaires = data.getJSONArray("questionnaires");
                questionnaires.put(new JSONObject(p));
                return success().put("test_id", String.valueOf(questionnaires.length()));
            }
            default:
                return null;
        }
    }

    /** A new token for each login. */
    private JSONObject login(JSONObject user) throws JSONException {
        return user.put("token", UUID.randomUUID().toString().replace("-", ""));
    }

    /** The user as both logins answer it. */
    private static JSONObject userJson(JSONObject user) throws JSONException {
        JSONObject address = user.getJSONObject("address");
        JSONObject answer = new JSONObject();
        for (String key : new String[] {"id", "name", "last_name", "ecommerce_id", "email", "token"}) {
            answer.put(key, user.isNull(key) ? "" : user.get(key).toString());
        }
        answer.put("businessman", user.optBoolean("businessman")).put("terms", user.optBoolean("terms"));
        JSONObject addressAnswer = new JSONObject();
        for (String key : new String[] {"complement", "state", "phone", "postal", "street", "country", "city"}) {
            addressAnswer.put(key, address.isNull(key) ? "" : address.get(key).toString());
        }
        return answer.put("address", addressAnswer);
    }

    /** The first item of the array whose key has the (non-empty) value, compared as text. */
    private JSONObject find(String array, String key, String value) throws JSONException {
        if (blank(value)) {
            return null;
        }
        JSONArray items = data.getJSONArray(array);
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            if (!item.isNull(key) && value.equals(item.get(key).toString())) {
                return item;
            }
        }
        return null;
    }

    private static int nextId(JSONArray items, String key) throws JSONException {
        int max = 0;
        for (int i = 0; i < items.length(); i++) {
            max = Math.max(max, Integer.parseInt(items.getJSONObject(i).getString(key)));
        }
        return max + 1;
    }

    private static BigDecimal number(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean blank(String text) {
        return text == null || text.trim().isEmpty();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "SUCCESS");
    }

    static JSONObject error(String message) {
        try {
            return new JSONObject().put("status", "ERROR").put("message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
