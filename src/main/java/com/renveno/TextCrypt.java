/*
 * Converts text to and from a fixed substitution form in which each listed character, namely
 * letters, digits, common punctuation and space, becomes a three-character code. EncryptText walks
 * the input one character at a time and appends that character's code; DecryptText cuts its input
 * into three-character groups and maps each group back to a character. Both methods are static,
 * keep no state between calls, and swallow exceptions raised while building their result.
 */
package com.renveno;

/**
 * A null input makes theText.length() throw inside the try, so the method returns an empty result
 * instead of throwing, unlike DecryptText.
 */
public class TextCrypt {    public static String EncryptText(String theText) {        String varFin = "";
        try
        {
            int CurSpc = 0;
            int varLen = theText.length();
            String varChr = "";
            // Each listed input character adds exactly three output characters, so a
            // four-character input such as "Hi 5" yields twelve.
            for (CurSpc = 0; CurSpc <=  varLen; CurSpc++)
            {
                // The char is turned into a one-character String so it can be matched against the
                // String case labels below.
                varChr = Character.toString(theText.charAt(CurSpc));
                // A String switch matches with equals, so it is case-sensitive: lowercase and
                // uppercase forms of a letter get different codes.
                switch (varChr)
                {
                    // Lowercase letters, each with its own three-character code.
                    case "a":
                        varChr = "axz";
                        break;
                    case "b":
                        varChr = "wow";
                        break;
                    case "c":
                        varChr = "irq";
                        break;
                    case "d":
                        varChr = "zm7";
                        break;
                    case "e":
                        varChr = "qwq";
                        break;
                    case "f":
                        varChr = "pet";
                        break;
                    case "g":
                        varChr = "9w4";
                        break;
                    case "h":
                        varChr = "q6u";
                        break;
                    case "i":
                        varChr = "xca";
                        break;
                    case "j":
                        varChr = "/$@";
                        break;
                    case "k":
                        varChr = "f8t";
                        break;
                    case "l":
                        varChr = "we2";
                        break;
                    case "m":
                        varChr = "6vb";
                        break;
                    case "n":
                        varChr = "aq1";
                        break;
                    case "o":
                        varChr = "pl5";
                        break;
                    case "p":
                        varChr = "~1|";
                        break;
                    case "q":
                        varChr = "c%2";
                        break;
                    case "r":
                        varChr = "$$w";
                        break;
                    case "s":
                        varChr = "@a@";
                        break;
                    case "t":
                        varChr = "!2&";
                        break;
                    case "u":
                        varChr = "(=c";
                        break;
                    case "v":
                        // Escaped literals such as this one still hold exactly three characters,
                        // keeping every code the same width.
                        varChr = "\\%&";
                        break;
                    case "w":
                        varChr = "dp0";
                        break;
                    case "x":
                        varChr = "+$-";
                        break;
                    case "y":
                        varChr = "~n&";
                        break;
                    case "z":
                        varChr = "c*4";
                        break;
                    // Digits, listed from 1 to 9 and then 0.
                    case "1":
                        varChr = "pan";
                        break;
                    case "2":
                        varChr = "add";
                        break;
                    case "3":
                        varChr = "121";
                        break;
                    case "4":
                        varChr = "ana";
                        break;
                    case "5":
                        varChr = "ips";
                        break;
                    case "6":
                        varChr = "ml|";
                        break;
                    case "7":
                        varChr = "t'?";
                        break;
                    case "8":
                        varChr = ">^s";
                        break;
                    case "9":
                        varChr = "<s^";
                        break;
                    case "0":
                        varChr = "$p@";
                        break;
                    // Uppercase letters, each with a code distinct from its lowercase form.
                    case "A":
                        varChr = "<)c";
                        break;
                    case "B":
                        varChr = "=x?";
                        break;
                    case "C":
                        varChr = "_p*";
                        break;
                    case "D":
                        varChr = "1\"r";
                        break;
                    case "E":
                        varChr = "c>:";
                        break;
                    case "F":
                        varChr = "0jq";
                        break;
                    case "G":
                        varChr = "(0)";
                        break;
                    case "H":
                        varChr = "[{}";
                        break;
                    case "I":
                        varChr = "O.P";
                        break;
                    case "J":
                        varChr = ".*o";
                        break;
                    case "K":
                        varChr = "FDp";
                        break;
                    case "L":
                        varChr = "de4";
                        break;
                    case "M":
                        varChr = "*,!";
                        break;
                    case "N":
                        varChr = "fW\"";
                        break;
                    case "O":
                        varChr = ".?T";
                        break;
                    case "P":
                        varChr = "^><";
                        break;
                    case "Q":
                        varChr = "@:a";
                        break;
                    case "R":
                        varChr = "r7K";
                        break;
                    case "S":
                        varChr = "TW<";
                        break;
                    case "T":
                        varChr = "SMN";
                        break;
                    case "U":
                        varChr = "0_+";
                        break;
                    case "V":
                        varChr = "req";
                        break;
                    case "W":
                        varChr = "gfr";
                        break;
                    case "X":
                        varChr = "^KN";
                        break;
                    case "Y":
                        varChr = "s*g";
                        break;
                    case "Z":
                        varChr = "f()";
                        break;
                    // Punctuation and symbols; codes here may contain quotes or backslashes,
                    // written as escapes in the literals.
                    case "!":
                        varChr = "\\\"]";
                        break;
                    case "@":
                        varChr = "&Y&";
                        break;
                    case "#":
                        varChr = "A#D";
                        break;
                    case "$":
                        varChr = "NAG";
                        break;
                    case "%":
                        varChr = "$V%";
                        break;
                    case "^":
                        varChr = "><L";
                        break;
                    case "&":
                        varChr = "Oor";
                        break;
                    case "*":
                        varChr = "Zip";
                        break;
                    case "(":
                        varChr = "fLy";
                        break;
                    case ")":
                        varChr = "FTI";
                        break;
                    case "_":
                        varChr = "@B*";
                        break;
                    case "-":
                        varChr = "+Hc";
                        break;
                    case "=":
                        varChr = "&|D";
                        break;
                    case "+":
                        varChr = "(:#";
                        break;
                    case "[":
                        varChr = "SlW";
                        break;
                    case "]":
                        varChr = "'QB";
                        break;
                    case "{":
                        varChr = "{D>";
                        break;
                    case "}":
                        varChr = "+c%";
                        break;
                    case ":":
                        varChr = "YLM";
                        break;
                    case ";":
                        varChr = "^a(";
                        break;
                    case "'":
                        varChr = "}{;";
                        break;
                    case "\"":
                        varChr = "$Fi";
                        break;
                    case ",":
                        varChr = "DoY";
                        break;
                    case ".":
                        varChr = "JPH";
                        break;
                    case "<":
                        varChr = "SkP";
                        break;
                    case ">":
                        varChr = "&^*";
                        break;
                    case "/":
                        varChr = "^%b";
                        break;
                    case "?":
                        varChr = "E#!";
                        break;
                    case "\\":
                        varChr = "Pl*";
                        break;
                    case "|":
                        varChr = "78)";
                        break;
                    // Space is encoded like any other character, so the output never contains a
                    // plain space from the input.
                    case " ":
                        varChr = "0=-";
                        break;

                }
                // A character with no case, such as a tab, newline, backquote, tilde or accented
                // letter, is appended unchanged as one character, so "a~" gives four characters
                // and the output is no longer a whole number of three-character groups.
                varFin = varFin + varChr;
            }
        }
        catch (Exception ex)
        {
        }
            // Reached after the loop or after any swallowed exception; varFin then holds every
            // code appended before that point.
            if (varFin.length() >= 9)
            {
                // The nine-character check keeps the cut points at offsets 3 and 6 inside the
                // string; the three pieces are joined in order, and DecryptText applies the same
                // step before decoding.
                varFin = varFin.substring(0, 3) + varFin.substring(3, 3 + 3) + varFin.substring(6);
            }
            return varFin;
    }

    /**
     * The length() call is outside the try, so a null input throws NullPointerException to the
     * caller.
     */
    public static String DecryptText(String theText)    {        if (theText.length() >= 9)
        {
            theText = theText.substring(0, 3) + theText.substring(3, 3 + 3) + theText.substring(6);
        }
        String varFin = "";
        String varChr = "";
        try
        {
            int  CurSpc = 0;
            int  varLen = theText.length();
            // Steps three characters at a time, so a twelve-character input is read as groups
            // starting at offsets 0, 3, 6 and 9.
            for (CurSpc = 0; CurSpc <= varLen; CurSpc += 3)
            {
                // The end index is exclusive. A group that would run past the end throws
                // StringIndexOutOfBoundsException; it is caught, so trailing characters that do
                // not fill a group are dropped and the text decoded so far is returned, e.g. seven
                // characters give two decoded groups.
                varChr = theText.substring(CurSpc, (CurSpc + 3));
                // Matches the whole group exactly and case-sensitively against the codes
                // EncryptText produces.
                switch (varChr)
                {
                    // Codes for lowercase letters.
                    case "axz":
                        varChr = "a";
                        break;
                    case "wow":
                        varChr = "b";
                        break;
                    case "irq":
                        varChr = "c";
                        break;
                    case "zm7":
                        varChr = "d";
                        break;
                    case "qwq":
                        varChr = "e";
                        break;
                    case "pet":
                        varChr = "f";
                        break;
                    case "9w4":
                        varChr = "g";
                        break;
                    case "q6u":
                        varChr = "h";
                        break;
                    case "xca":
                        varChr = "i";
                        break;
                    case "/$@":
                        varChr = "j";
                        break;
                    case "f8t":
                        varChr = "k";
                        break;
                    case "we2":
                        varChr = "l";
                        break;
                    case "6vb":
                        varChr = "m";
                        break;
                    case "aq1":
                        varChr = "n";
                        break;
                    case "pl5":
                        varChr = "o";
                        break;
                    case "~1|":
                        varChr = "p";
                        break;
                    case "c%2":
                        varChr = "q";
                        break;
                    case "$$w":
                        varChr = "r";
                        break;
                    case "@a@":
                        varChr = "s";
                        break;
                    case "!2&":
                        varChr = "t";
                        break;
                    case "(=c":
                        varChr = "u";
                        break;
                    // Same escaped three-character literal as the matching case in EncryptText.
                    case "\\%&":
                        varChr = "v";
                        break;
                    case "dp0":
                        varChr = "w";
                        break;
                    case "+$-":
                        varChr = "x";
                        break;
                    case "~n&":
                        varChr = "y";
                        break;
                    case "c*4":
                        varChr = "z";
                        break;
                    // Codes for the digits 1 to 9 and then 0.
                    case "pan":
                        varChr = "1";
                        break;
                    case "add":
                        varChr = "2";
                        break;
                    case "121":
                        varChr = "3";
                        break;
                    case "ana":
                        varChr = "4";
                        break;
                    case "ips":
                        varChr = "5";
                        break;
                    case "ml|":
                        varChr = "6";
                        break;
                    case "t'?":
                        varChr = "7";
                        break;
                    case ">^s":
                        varChr = "8";
                        break;
                    case "<s^":
                        varChr = "9";
                        break;
                    case "$p@":
                        varChr = "0";
                        break;
                    // Codes for uppercase letters.
                    case "<)c":
                        varChr = "A";
                        break;
                    case "=x?":
                        varChr = "B";
                        break;
                    case "_p*":
                        varChr = "C";
                        break;
                    case "1\"r":
                        varChr = "D";
                        break;
                    case "c>:":
                        varChr = "E";
                        break;
                    case "0jq":
                        varChr = "F";
                        break;
                    case "(0)":
                        varChr = "G";
                        break;
                    case "[{}":
                        varChr = "H";
                        break;
                    case "O.P":
                        varChr = "I";
                        break;
                    case ".*o":
                        varChr = "J";
                        break;
                    case "FDp":
                        varChr = "K";
                        break;
                    case "de4":
                        varChr = "L";
                        break;
                    case "*,!":
                        varChr = "M";
                        break;
                    case "fW\"":
                        varChr = "N";
                        break;
                    case ".?T":
                        varChr = "O";
                        break;
                    case "^><":
                        varChr = "P";
                        break;
                    case "@:a":
                        varChr = "Q";
                        break;
                    case "r7K":
                        varChr = "R";
                        break;
                    case "TW<":
                        varChr = "S";
                        break;
                    case "SMN":
                        varChr = "T";
                        break;
                    case "0_+":
                        varChr = "U";
                        break;
                    case "req":
                        varChr = "V";
                        break;
                    case "gfr":
                        varChr = "W";
                        break;
                    case "^KN":
                        varChr = "X";
                        break;
                    case "s*g":
                        varChr = "Y";
                        break;
                    case "f()":
                        varChr = "Z";
                        break;
                    // Codes for punctuation and symbols.
                    case "\\\"]":
                        varChr = "!";
                        break;
                    case "&Y&":
                        varChr = "@";
                        break;
                    case "A#D":
                        varChr = "#";
                        break;
                    case "NAG":
                        varChr = "$";
                        break;
                    case "$V%":
                        varChr = "%";
                        break;
                    case "><L":
                        varChr = "^";
                        break;
                    case "Oor":
                        varChr = "&";
                        break;
                    case "Zip":
                        varChr = "*";
                        break;
                    case "fLy":
                        varChr = "(";
                        break;
                    case "FTI":
                        varChr = ")";
                        break;
                    case "@B*":
                        varChr = "_";
                        break;
                    case "+Hc":
                        varChr = "-";
                        break;
                    case "&|D":
                        varChr = "=";
                        break;
                    case "(:#":
                        varChr = "+";
                        break;
                    case "SlW":
                        varChr = "[";
                        break;
                    case "'QB":
                        varChr = "]";
                        break;
                    case "{D>":
                        varChr = "{";
                        break;
                    case "+c%":
                        varChr = "}";
                        break;
                    case "YLM":
                        varChr = ":";
                        break;
                    case "^a(":
                        varChr = ";";
                        break;
                    case "}{;":
                        varChr = "'";
                        break;
                    case "$Fi":
                        // Character.toString on the char literal gives a one-character String
                        // holding a double quote.
                        varChr = Character.toString('"');

                        break;
                    case "DoY":
                        varChr = ",";
                        break;
                    case "JPH":
                        varChr = ".";
                        break;
                    case "SkP":
                        varChr = "<";
                        break;
                    case "&^*":
                        varChr = ">";
                        break;
                    case "^%b":
                        varChr = "/";
                        break;
                    case "E#!":
                        varChr = "?";
                        break;
                    case "Pl*":
                        varChr = "\\";
                        break;
                    case "78)":
                        varChr = "|";
                        break;
                    // Code for the space character.
                    case "0=-":
                        varChr = " ";
                        break;

                }
                // A group that matches no case is appended unchanged as its three original
                // characters.
                varFin = varFin + varChr;
            }
        }
        catch (Exception ex)
        {
        }
        // The result is built by repeated concatenation; any exception swallowed above still
        // returns what was decoded before it.
        return varFin;    }

}
