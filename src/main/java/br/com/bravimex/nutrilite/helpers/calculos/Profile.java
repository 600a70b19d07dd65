/*
 * Holds a user's body profile (name, e-mail, age range, gender, height, weight, complexion code
 * and a calorie text) and derives values from it. cIMC divides weight by the square of height over
 * 100, and its result drives both the BMI band text and the rate chosen in dailyCalories.
 * dailyCalories looks up an ideal weight in the ideal-weight.plist asset, keyed by gender, clamped
 * height and complexion, and multiplies it by that rate, so genre, height, weight and compeilacao
 * must be set first. getCaloriasRedonda works only on the stored calorie text.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import android.content.res.Resources;

import br.com.bravimex.nutrilite.core.modelsdb.Age;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.util.HashMap;

import xmlwise.Plist;

public class Profile implements Serializable {

	private static final long serialVersionUID = 959100259989954621L;
	
	private String name;
	private String email;
	private Age ageRange;
	private String genre;
	private float height;
	private int weight;
	private int compeilacao;
	private String calorias;
	
	
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	
	public Age getAgeRange() {
		return ageRange;
	}
	public void setAgeRange(Age ageRange) {
		this.ageRange = ageRange;
	}
	public String getGenre() {
		return genre;
	}
	public void setGenre(String genre) {
		this.genre = genre;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public int getCompeilacao() {
		return compeilacao;
	}
	public void setCompeilacao(int compeilacao) {
		this.compeilacao = compeilacao;
	}

	/**
	 * Maps complexion code 0 to "s", 1 to "m" and any other value to "l", the same three-way split
	 * dailyCalories uses for its plist keys.
	 */
	public String getCompeilacaoForResult() {
		String strCompeilacao;
		switch (getCompeilacao()) {
		case 0:
			strCompeilacao="s";
			break;
		case 1:
			strCompeilacao="m";
			break;
		default:
			strCompeilacao="l";
			break;
		}
		return strCompeilacao;
	}
	
	public String getCaloriasRedonda(){
		// Dividing by 100.0 keeps the fraction so ceil rounds up to the next hundred: "1834" gives
		// 18.34, then 19, then 1900. The text must hold an integer, or parseInt throws
		// NumberFormatException.
		double caloriasdec = Integer.parseInt(calorias)/100.0;
		caloriasdec = Math.ceil(caloriasdec)*100;
		DecimalFormat df = new DecimalFormat("0");
		
		// The rounded value is clamped to 1200–3000: "900" stays 900 and is raised to 1200, while
		// "3150" rounds to 3200 and is lowered to 3000.
		if(caloriasdec < 1200.00)
			caloriasdec = 1200.00;
		else if(caloriasdec > 3000.00)
			caloriasdec = 3000.00;
		
		return df.format(caloriasdec);
	}
	
	public int getFaixaIdade()
	{
		int index = -1;
		
		// The age range is matched by its text; any text other than the three listed leaves the
		// result at -1.
		if(ageRange.toString().equals("12 à 18")){ //12-18
			index = 1;			
		} else {
			if(ageRange.toString().equals("19 à 30")) //19-30
						index = 2;						
				else 
					if(ageRange.toString().equals("31 à 50")){ //31-50
								index = 3;								
					}
		}
		
		return index;
	}
	
	public boolean isValid(){
		return !"".equals(genre) && height != 0;
	}
	
	public boolean isMan(){
		return genre.equals("Masculino");
	}
	
	public float cIMC (){		
	    // Height is divided by 100 before squaring, so height 170 and weight 65 give 65 / (1.7 ×
	    // 1.7) ≈ 22.49.
	    return ( weight / ( ((float)height/100) * ((float)height/100) ) );	    
	}
	
	public String IMCtoString(){
		float IMC = cIMC();
		String plan = "";
	    
		// Each band includes its lower bound, so 22.49 falls in "Peso ideal", exactly 25 starts
		// "Sobrepeso", and 40 or more is "Obesidade Mórbida".
		if( IMC < 18.5 ) {
			plan = "Abaixo do peso";
		}
	    else if( IMC >= 18.5 && IMC < 25 ){
	    	plan = "Peso ideal";
	    }
	    else if( IMC >= 25 && IMC < 30 ){
	    	plan = "Sobrepeso";
	    }
	    else if( IMC >= 30 && IMC < 35 ){
	    	plan = "Obesidade Grau I";
	    }
	    else if( IMC >= 35 && IMC < 40 ){
	    	plan = "Obesidade Grau II";
	    } else {
	    	plan = "Obesidade Mórbida";
	    }
		
		return plan;
	}
	
	
	public int calcTamCompleicao()
	{
		int compcorp;
		
		// This is float division, so a compeilacao of 0 gives Infinity, or NaN for height 0, and
		// both fall through to 0 instead of throwing. For example, a man 175 tall with compeilacao
		// 17 gives about 10.29, below 10.4, so the result is 1.
		float valor = getHeight() / getCompeilacao();
		
		if (isMan()) {
			if (valor <= 9.6F)//grande
				compcorp = 2;
			else if (valor < 10.4F)//média
				compcorp = 1;
			else//pequena
				compcorp = 0;
		} else {// mulher
			if (valor <= 9.4F)//grande
				compcorp = 2;
			else if (valor < 10.9F)//média
				compcorp = 1;
			else//pequena
				compcorp = 0;
		}
		return  compcorp;
	}
	
	private HashMap<?, ?> abrirArquivo(Resources resources){
		HashMap<?, ?> map = null;
		// Any exception while opening, reading or parsing the asset is swallowed, so the method
		// returns null instead of throwing.
		try {
			InputStream  is = resources.getAssets().open("ideal-weight.plist");

			String textfile = convertStreamToString(is);
			map = (HashMap<?, ?>) Plist.objectFromXml(textfile);
		} catch (Exception e) { }
		
		return map;
	}
	
	public Integer dailyCalories(Resources resources) {
		String strGere;
		if (isMan())
			strGere = "male";
		else
			strGere = "female";
		
		String strCompeilacao;
		switch (compeilacao) {
		case 0:
			strCompeilacao = "comp_small";
			break;
			
		case 1:
			strCompeilacao = "comp_average";
			break;
		default:
			strCompeilacao = "comp_big";
			break;
		}
		
		HashMap<?, ?> hashMap= abrirArquivo(resources);
		HashMap<?, ?> genreMap = (HashMap<?, ?>) hashMap.get(strGere);
		// Height is truncated to int and clamped by ajustaIntervalo before becoming the key, so a
		// man of 170.9 looks up "170" and one of 200 looks up "193".
		HashMap<?, ?> heightMap = (HashMap<?, ?>) genreMap.get(String.valueOf(( ajustaIntervalo((int)height,isMan()))));
		String idealWeight = ((HashMap<?,?>)heightMap.get(strCompeilacao)).get("ideal").toString();
		
		float IMC = cIMC();
		int rate;
		
		// The rate falls as BMI rises: 43 below 18.5, 33 from 18.5 up to 25, and 23 at 25 or
		// above.
		if( IMC < 18.5 ) {
			rate  = 43;
		}
	    else { 
	    	if ( IMC >= 25.0f ){
	    		rate  = 23;
	    	} else
	    		rate  = 33;
	    }
		
		Float fideal = Float.valueOf(idealWeight);
				
		// The product is turned into text and cut at the dot, which truncates it: an ideal weight
		// of 65 at rate 33 gives "2145.0", returned as 2145.
		idealWeight = Float.valueOf((rate*fideal)).toString();
		int posicaoponto = idealWeight.indexOf(".");
		
		if (posicaoponto == -1)
			return Integer.valueOf(idealWeight);
		else
			return Integer.valueOf(idealWeight.substring(0, posicaoponto));
	}
	
	private static String convertStreamToString(InputStream is) throws IOException {
		Writer writer = new StringWriter();

		char[] buffer = new char[2048];
		try {
			// The stream is decoded as UTF-8 in 2048-char chunks, and the finally block closes the
			// input stream even if reading fails.
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		String text = writer.toString();
		return text;
	}

	public String getCalorias() {
		return calorias;
	}
	public void setCalorias(String calorias) {
		this.calorias = calorias;
	}
	private int ajustaIntervalo(int altura,boolean man){
		int alturaAjustada = altura;
		if (man){
			// Heights are clamped to 158–193 for men and 148–183 for women, so a woman of 145
			// becomes 148.
			if (altura < 158)
				alturaAjustada = 158;
			else if (altura > 193)
				alturaAjustada = 193;
		}else{
			if (altura < 148)
				alturaAjustada = 148;
			else if (altura > 183)
				alturaAjustada = 183;
		}
				
		return alturaAjustada;
	}
	}
