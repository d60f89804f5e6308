/*
 * Validates an eleven-digit CPF given as a number by recomputing its two modulo-11 check digits
 * from the leading digits and comparing them with the last two.
 */
package pt.bratevex.alratro.entities.css.candidatura;

import java.util.Locale;

public class NCPFValidator {

  /**
   * Valida o CPF.
   * 
   * @param cpf
   *            o CPF.
   * @return <code>true</code> caso o CPF seja válido.
   */
  public static boolean isValidCPF(Long cpf) {

    // Null, negative and over-eleven-digit values, plus numbers whose eleven digits are all equal,
    // are rejected before any arithmetic.
    if ((cpf == null) || (cpf.equals(0L)) 
    		|| (cpf.equals(11111111111L)) 
    		|| (cpf.equals(22222222222L)) 
    		|| (cpf.equals(33333333333L)) 
    		|| (cpf.equals(44444444444L)) 
    		|| (cpf.equals(55555555555L)) 
    		|| (cpf.equals(66666666666L)) 
    		|| (cpf.equals(77777777777L))
    		|| (cpf.equals(88888888888L)) 
    		|| (cpf.equals(99999999999L)) || (cpf < 0) || (cpf > 99999999999L)) {
      return (false);
    }

    // Zero-padding restores leading zeros lost in the Long, so digit positions 0 to 10 are fixed;
    // subtracting 48 below turns each digit character into its value.
    String cpfString = String.format(Locale.ROOT, "%011d", cpf);

    try {
      int sm = 0;
      int peso = 10;
      int i, r, num;
      char dig10, dig11;

      for (i = 0; i < 9; i++) {
        num = (int) (cpfString.charAt(i) - 48);
        sm = sm + (num * peso);
        peso = peso - 1;
      }

      // A result of 10 or 11 maps to digit 0. For 12345678909 the first sum is 210, 210 mod 11 is
      // 1 and r is 10, giving 0; the second sum over 1234567890 with weights 11 to 2 is 255, mod
      // 11 is 2 and r is 9, matching the last two digits.
      r = 11 - (sm % 11);
      if ((r == 10) || (r == 11))
        dig10 = '0';
      else
        dig10 = (char) (r + 48);

      sm = 0;
      peso = 11;
      for (i = 0; i < 10; i++) {
        num = (int) (cpfString.charAt(i) - 48);
        sm = sm + (num * peso);
        peso = peso - 1;
      }

      r = 11 - (sm % 11);
      if ((r == 10) || (r == 11))
        dig11 = '0';
      else
        dig11 = (char) (r + 48);

      if ((dig10 == cpfString.charAt(9)) && (dig11 == cpfString.charAt(10)))
        return (true);
      else
        return (false);

    } catch (NumberFormatException erro) {
      return (false);
    }
  }
}
