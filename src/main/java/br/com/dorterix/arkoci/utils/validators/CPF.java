/*
 * Recomputes both CPF check digits from mod-11 weighted sums and compares them with the last two
 * characters.
 */
package br.com.dorterix.arkoci.utils.validators;

class CPF {

    // Checks the two trailing check digits of a digits-only CPF number
    public static boolean validar(String cpf) {

        int soma1 = 0;
        int soma2 = 0;

        // For 11 digits this reads the first nine, weighted 10 down to 2 and 11 down to 3.
        for (int pos = 1; pos < cpf.length() - 1; pos++) {

            int digito = Integer.valueOf(cpf.substring(pos - 1, pos));
            soma1 += (11 - pos) * digito;
            soma2 += (12 - pos) * digito;
        }

        int resto1 = soma1 % 11;

        int digito1;
        // A remainder of 0 or 1 gives 0.
        digito1 = resto1 < 2 ? 0 : 11 - resto1;

        // The first check digit enters the second sum with weight 2.
        int resto2 = (soma2 + (2 * digito1)) % 11;

        int digito2;
        digito2 = resto2 < 2 ? 0 : 11 - resto2;

        return cpf.substring(cpf.length() - 2).equals(digito1 + String.valueOf(digito2));

    }
}
