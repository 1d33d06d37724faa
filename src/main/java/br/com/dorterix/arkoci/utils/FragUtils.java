/*
 * Gives each screen of the inventory flow an int code and the matching fragment class. The screens
 * are addressment, plus collect and verify in each of the two inventory modes, V and SV. The codes
 * and the classes are separate constant sets.
 */
package br.com.dorterix.arkoci.utils;

import br.com.dorterix.arkoci.ui.fragment.AbstractFragment;
import br.com.dorterix.arkoci.ui.fragment.AddressmentFragment;
import br.com.dorterix.arkoci.ui.fragment.CollectSemiVarreduraFragment;
import br.com.dorterix.arkoci.ui.fragment.CollectVarreduraFragment;
import br.com.dorterix.arkoci.ui.fragment.VerifySemiVarreduraFragment;
import br.com.dorterix.arkoci.ui.fragment.VerifyVarreduraFragment;

public class FragUtils {

    // Constantes que representam o fragment.
    public static final int FRAG_ADDRESSMENT = 0x0000;
    /**
     * Codes run from 0 to 4 in the same order as the FRAGMENT_* classes below. Nothing here ties a
     * code to its class, so a new screen needs entries in both.
     */
    public static final int FRAG_COLLECT_V = 0x0001;
    public static final int FRAG_COLLECT_SV = 0x0002;
    public static final int FRAG_VERIFY_V = 0x0003;
    public static final int FRAG_VERIFY_SV = 0x0004;
    
    // Classe dos fragments
    public static final Class<? extends AbstractFragment> FRAGMENT_ADDRESSMENT = AddressmentFragment.class;
    public static final Class<? extends AbstractFragment> FRAGMENT_COLLECT_V = CollectVarreduraFragment.class;
    public static final Class<? extends AbstractFragment> FRAGMENT_COLLECT_SV = CollectSemiVarreduraFragment.class;
    public static final Class<? extends AbstractFragment> FRAGMENT_VERIFY_V = VerifyVarreduraFragment.class;
    public static final Class<? extends AbstractFragment> FRAGMENT_VERIFY_SV = VerifySemiVarreduraFragment.class;
    
}
