/*
 * Builds a menu suggestion for a calorie level from the carte.plist asset as a list of strings.
 * The constructor parses the asset, looks up the entry for the clamped calorie key and stores its
 * items for getListagem.
 */
package br.com.bravimex.nutrilite.helpers.calculos;

import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xmlwise.Plist;

public class SugestaoCardapio {
	private List<String> listagem = new ArrayList<String>();

	public List<String> getListagem() {
		return listagem;
	}
	
	public SugestaoCardapio(Resources resources, String calorias) {
		HashMap<?,?> ret = abrirArquivo(resources);
		// Out-of-range values become "1200" or "3000". In-range values keep the caller's string as
		// the key, so "1500" looks up "1500".
		int l = Integer.parseInt(calorias);
		if (l < 1200)
			calorias = "1200";
		else
		if (l > 3000)
			calorias = "3000";
		
		@SuppressWarnings("unchecked")
		ArrayList<Object> p = (ArrayList<Object>)ret.get(calorias);
		
		String s;
		Object[] list = p.toArray();
		//map values
		for (int i = 0; i != list.length; i++) {
			s = list[i].toString();
			if (s.equals(""))
				listagem.add("");
			else
			if (!s.substring(0, 1).equals("\""))
				listagem.add(s);
			else
				listagem.add(s.substring(1, s.length()-1));
		}
		
}

private HashMap<?,?> abrirArquivo(Resources resources) {
	HashMap<?,?> lista = null;
	String textfile;
	String filename = "carte.plist";
	InputStream stream;
	
	// Any failure gives null.
	try {
		stream = resources.getAssets().open(filename);
		textfile = convertStreamToString(stream);
		lista = (HashMap<?,?>)Plist.objectFromXml(textfile);
	}   catch (Exception e) { }
	return lista;
}

private static String convertStreamToString(InputStream is) throws IOException {
	Writer writer = new StringWriter();

	char[] buffer = new char[2048];
	try {
		// Decodes as UTF-8 in chunks of 2048 characters.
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
}
