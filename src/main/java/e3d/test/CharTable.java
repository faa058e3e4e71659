/*
 * Prints each character of a fixed string next to a name of the form char_<hex>.des, the same form
 * that E3DFont.loadFontData parses back into a character.
 */
package e3d.test;

public class CharTable
  {
    public static void main(String[] args)
      {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!\ufffd$%&/()=?\ufffd\ufffd\ufffda\ufffd\ufffd +-*/#";
        for (char c : chars.toCharArray())
          System.out.println(c + " -> char_" + Integer.toHexString(c) + ".des");
      }
  }
