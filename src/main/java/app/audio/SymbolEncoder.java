/*
 * Turns a string into another string by replacing each character with the token its case in a
 * fixed switch table gives. Letters, digits, common punctuation and the space each map to a
 * three-character token. Any other character is appended unchanged. The tokens are appended in
 * input order, and any exception inside the method is swallowed, so it never throws.
 */
package app.audio;

/**
 * Fixed symbol-substitution encoding of text.
 */
public abstract class SymbolEncoder {

    /**
     * Substitutes each character of `text` with a fixed three-character token.
     * Characters without a token are kept unchanged. Returns "" for null input.
     */
    public static String encodeText(String text) {
        // Starts empty and grows one token per input character; it is returned as built even when
        // an exception ends the loop.
        String result = "";
        try {

            // A null argument throws here, the catch swallows it, and the method returns "".
            int t = text.length();
            for (int i = 0; i <= t; i++) {

                // Each character becomes a one-character String so the switch below can match it
                // against String cases.
                String letter = Character.toString(text.charAt(i));
                // A String switch compares with equals, so matching is exact and case-sensitive:
                // upper- and lower-case letters have different tokens.
                switch (letter) {

                    // Every case below replaces letter with a fixed three-character token and
                    // breaks. There is no default branch, so a character not listed keeps its
                    // original value.
                    case "a":
                        letter = "axz";
                        break;
                    case "b":
                        letter = "wow";
                        break;
                    case "c":
                        letter = "irq";
                        break;
                    case "d":
                        letter = "zm7";
                        break;
                    case "e":
                        letter = "qwq";
                        break;
                    case "f":
                        letter = "pet";
                        break;
                    case "g":
                        letter = "9w4";
                        break;
                    case "h":
                        letter = "q6u";
                        break;
                    case "i":
                        letter = "xca";
                        break;
                    case "j":
                        letter = "/$@";
                        break;
                    case "k":
                        letter = "f8t";
                        break;
                    case "l":
                        letter = "we2";
                        break;
                    case "m":
                        letter = "6vb";
                        break;
                    case "n":
                        letter = "aq1";
                        break;
                    case "o":
                        letter = "pl5";
                        break;
                    case "p":
                        letter = "~1|";
                        break;
                    case "q":
                        letter = "c%2";
                        break;
                    case "r":
                        letter = "$$w";
                        break;
                    case "s":
                        letter = "@a@";
                        break;
                    case "t":
                        letter = "!2&";
                        break;
                    case "u":
                        letter = "(=c";
                        break;
                    case "v":
                        letter = "\\%&";
                        break;
                    case "w":
                        letter = "dp0";
                        break;
                    case "x":
                        letter = "+$-";
                        break;
                    case "y":
                        letter = "~n&";
                        break;
                    case "z":
                        letter = "c*4";
                        break;
                    case "1":
                        letter = "pan";
                        break;
                    case "2":
                        letter = "add";
                        break;
                    case "3":
                        letter = "121";
                        break;
                    case "4":
                        letter = "ana";
                        break;
                    case "5":
                        letter = "ips";
                        break;
                    case "6":
                        letter = "ml|";
                        break;
                    case "7":
                        letter = "t'?";
                        break;
                    case "8":
                        letter = ">^s";
                        break;
                    case "9":
                        letter = "<s^";
                        break;
                    case "0":
                        letter = "$p@";
                        break;
                    case "A":
                        letter = "<)c";
                        break;
                    case "B":
                        letter = "=x?";
                        break;
                    case "C":
                        letter = "_p*";
                        break;
                    case "D":
                        letter = "1\"r";
                        break;
                    case "E":
                        letter = "c>:";
                        break;
                    case "F":
                        letter = "0jq";
                        break;
                    case "G":
                        letter = "(0)";
                        break;
                    case "H":
                        letter = "[{}";
                        break;
                    case "I":
                        letter = "O.P";
                        break;
                    case "J":
                        letter = ".*o";
                        break;
                    case "K":
                        letter = "FDp";
                        break;
                    case "L":
                        letter = "de4";
                        break;
                    case "M":
                        letter = "*,!";
                        break;
                    case "N":
                        letter = "fW\"";
                        break;
                    case "O":
                        letter = ".?T";
                        break;
                    case "P":
                        letter = "^><";
                        break;
                    case "Q":
                        letter = "@:a";
                        break;
                    case "R":
                        letter = "r7K";
                        break;
                    case "S":
                        letter = "TW<";
                        break;
                    case "T":
                        letter = "SMN";
                        break;
                    case "U":
                        letter = "0_+";
                        break;
                    case "V":
                        letter = "req";
                        break;
                    case "W":
                        letter = "gfr";
                        break;
                    case "X":
                        letter = "^KN";
                        break;
                    case "Y":
                        letter = "s*g";
                        break;
                    case "Z":
                        letter = "f()";
                        break;
                    case "!":
                        letter = "\\\"]";
                        break;
                    case "@":
                        letter = "&Y&";
                        break;
                    case "#":
                        letter = "A#D";
                        break;
                    case "$":
                        letter = "NAG";
                        break;
                    case "%":
                        letter = "$V%";
                        break;
                    case "^":
                        letter = "><L";
                        break;
                    case "&":
                        letter = "Oor";
                        break;
                    case "*":
                        letter = "Zip";
                        break;
                    case "(":
                        letter = "fLy";
                        break;
                    case ")":
                        letter = "FTI";
                        break;
                    case "_":
                        letter = "@B*";
                        break;
                    case "-":
                        letter = "+Hc";
                        break;
                    case "=":
                        letter = "&|D";
                        break;
                    case "+":
                        letter = "(:#";
                        break;
                    case "[":
                        letter = "SlW";
                        break;
                    case "]":
                        letter = "'QB";
                        break;
                    case "{":
                        letter = "{D>";
                        break;
                    case "}":
                        letter = "+c%";
                        break;
                    case ":":
                        letter = "YLM";
                        break;
                    case ";":
                        letter = "^a(";
                        break;
                    case "'":
                        letter = "}{;";
                        break;
                    case "\"":
                        letter = "$Fi";
                        break;
                    case ",":
                        letter = "DoY";
                        break;
                    case ".":
                        letter = "JPH";
                        break;
                    case "<":
                        letter = "SkP";
                        break;
                    case ">":
                        letter = "&^*";
                        break;
                    case "/":
                        letter = "^%b";
                        break;
                    case "?":
                        letter = "E#!";
                        break;
                    case "\\":
                        letter = "Pl*";
                        break;
                    case "|":
                        letter = "78)";
                        break;
                    // A space is also replaced by a token, so the output holds no space from the
                    // input.
                    case " ":
                        letter = "0=-";
                        break;

                }

                // Appending in input order means n characters that all have tokens give 3n output
                // characters; each unlisted character adds only one.
                result = result + letter;

            }

            int pos = 3;
            String text1 = "";
            String text2 = "";
            String text3 = "";
            if (result.length() >= 9) {

                text1 = result.substring(0, pos);
                text2 = result.substring(3, 6);
                text3 = result.substring(6);
                result = text1 + text2 + text3;

            }
        } catch (Exception e) {
        }
        // The catch is empty, so callers get the text built so far and no sign of any error.
        return result;
    }
}
