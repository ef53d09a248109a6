package it.dao.remoteprinter.util;

import java.util.GregorianCalendar;

/**
 * Static string helpers used by the remote printer.
 */
public class DaoString {

/**
 * Genera una stringa di "num" caratteri "repeatchar"
 */
public static String string(int num, char repeatchar) {
	// A negative num makes the StringBuilder constructor throw NegativeArraySizeException.
	StringBuilder retstring = new StringBuilder(num);

	for (int z = 0; z < num; z++)
		retstring.append(repeatchar);

	return retstring.toString();
}	

/**
 * Genera una stringa ripetendo "num" volte "repeatString"
 */
public static String string(int num, String repeatString) {
	// num sizes only the initial capacity. The final length is num times the length of
	// repeatString.
	StringBuilder retstring = new StringBuilder(num);

	for (int z = 0; z < num; z++)
		retstring.append(repeatString);

	return retstring.toString();
}	

/**
 * Rende la stringa della lunghezza desiderata
 */
public static String toMaxLenght(String value, int max) {
	return padr(value, max, ' ');
}

/**
 * Ritorna "value" con lunghezza fissa "length".Se presenti, cancella i caratteri in eccesso a "length".
 * Il riempimento viene eseguito dal lato destro di "value" fino a raggiungere la lunghezza "length".
 */
public static String padr(String value, int length, char fillchar) {
	// Pads first, then cuts to length. padr("abc",5,'*') gives "abc**" and padr("abcdef",3,' ')
	// gives "abc".
	String result = value.concat(string(length, fillchar));
	result = result.substring(0, length);

	return result;
}
        
        

/**
 * Ritorna "value" con lunghezza fissa "length".Se presenti, cancella i caratteri in eccesso a "length".
 * Il riempimento viene eseguito dal lato sinistro di "value" fino a raggiungere la lunghezza "length".
 */
public static String padl(String value, int length, char fillchar) {
	// Keeps the right end. padl("42",5,'0') gives "00042" and padl("123456",3,'0') gives "456".
	String result = string(length, fillchar).concat(value);
	result = result.substring(result.length() - length);

	return result;
}


/**
 * Rende un empty String se il parametro non e' valorizzato.
 */
public static String getNotNullString(String value) {

	if (value == null) {	
		return "";
	} else {
		return value;
	}

}

/**
 * Rende un empty String se il parametro non e' valorizzato.
 */
public static String getNotNullString(Object value) {

	if (value == null) {	
		return "";
	} else {
		return value.toString();
	}

}

/**
 * Controlla se una stringa e' presente in un Array di Stringhe
 */
public static boolean stringInArray(String[] array, String value) {

	if (DaoString.stringInArrayIndex(array, value) >= 0) {
		return true;
	}

	return false;
}


/**
* Controlla se una stringa e' presente in un Array di Stringhe. 
* Rende l'indice della prima occorrenza.
*/
public static int stringInArrayIndex(String[] array, String value) {
	// number 1 selects the first occurrence. A number of zero or less never matches and yields -1.
	return DaoString.stringInArrayIndex(array, value, 1);
}


/**
* Controlla se una stringa e' presente in un Array di Stringhe. 
* Se l'elemento compare piu' di una volta rende l'indice della n-esima occorrenza.
*/
public static int stringInArrayIndex(String[] array, String value, int number) {
	int idx = -1;
	int occurence = 0;

	if (array != null) {
		for (int z = 0; z < array.length; z++) {
			// Comparison ignores case. A null entry never matches. A null value throws unless
			// array is null.
			if (value.equalsIgnoreCase(array[z])) {
				//Controlla l'occorrenza
				occurence++;
				if (occurence == number) {
					idx = z;
					break;
				}
			}
		}
	}

	return idx;

}


/**
 * Replaces non-overlapping matches from left to right: replace("aaa","aa","b") gives "ba". The
 * pattern must be non-empty, because with "" indexOf keeps returning s and the loop never
 * advances.
 */
public static String replace(String str, String pattern, String replace) {
	int s = 0;
	int e = 0;
	StringBuilder result = new StringBuilder();

	// Verifica se il pattern esiste.
	while ((e = str.indexOf(pattern, s)) >= 0) {
		result.append(str.substring(s, e));
		result.append(replace);
		s = e + pattern.length();
	}
	// aggiunge il resto della stringa.
	result.append(str.substring(s));
	return result.toString();
}	



/**
 * Removes every occurrence of each character of pattern: ("a-b.c", "-.") gives "abc".
 */
public static String subtractEachChar(String str, String pattern) {

	String curStr = str;
	for (int z = 0; z < pattern.length(); z++) {
		curStr = DaoString.replace(curStr, pattern.substring(z, (1 + z)), "");		
	}

	return curStr;
}


/**
 * Strips repeated trailing copies: rTrim("x..", ".") gives "x". An empty trimString never ends the
 * loop.
 */
public static String rTrim(String data, String trimString) {
	String result = data;
	while (result.endsWith(trimString)) {
		int idx = result.lastIndexOf(trimString);
		result = result.substring(0, idx);
	}
	return result;
}


/**
 * Strips repeated leading copies. An empty trimString never ends the loop.
 */
public static String lTrim(String data, String trimString) {
	String result = data;
	while (result.startsWith(trimString)) {				
		result = result.substring(trimString.length());
	}
	return result;	
}


/**
 * Two calls with the same object's hash in the same millisecond return the same value.
 */
public static String getUID(Object context) {
	int cont_id = context.hashCode();
	GregorianCalendar gc = new GregorianCalendar();

	return cont_id + "-" + gc.getTimeInMillis();
}



}
