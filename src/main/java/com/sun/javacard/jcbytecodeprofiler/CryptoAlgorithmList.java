/*
 * Builds static lookup tables that turn a numeric constant passed to a Java Card crypto factory or
 * constructor back into the constant's name, plus a per-method count used to locate that argument.
 * The static initializer fills one Vector of CryptoAlgorithmInfo entries per crypto class and
 * registers it in cryptoAlgos under the dotted class name. It also fills methodBCLookBack keyed by
 * slash-separated method descriptors. getAlgoName scans a class's Vector for an entry whose value
 * and value type both match and returns its name, falling back to an empty string. getBCLookBack
 * is a plain map read. Both maps are complete once class initialization finishes, before either
 * static method can run.
 */
package com.sun.javacard.jcbytecodeprofiler;

import java.util.Hashtable;
import java.util.Vector;

/**
 * List of cryptographic algorithms and other parameters for common crypto classes.
 */
public class CryptoAlgorithmList {

	/**
	 * Maps a fully qualified, dot-separated class name to its constant entries. Within one Vector
	 * the same number can appear several times, told apart only by valueType. For example, in the
	 * KeyBuilder list the value 1 is TYPE_DES_TRANSIENT_RESET in the default group, ALG_TYPE_DES
	 * in the cipher-algorithm group and MEMORY_TYPE_TRANSIENT_RESET in the memory group, so a
	 * lookup must always say which group it means.
	 */
	public final static Hashtable<String, Vector<CryptoAlgorithmInfo>> cryptoAlgos;
	
    /**
     * Maps a slash-separated class path, method name and JVM descriptor to a signed look-back
     * count. Keys use a different spelling from cryptoAlgos, so a caller needs both forms of a
     * class name to use the two tables together.
     */
    public final static Hashtable<String, Integer> methodBCLookBack;

    static {
    	// Both maps are created before any Vector is registered, and the whole initializer
    	// finishes before any static method of the class can run, so lookups never see a
    	// half-built table.
    	cryptoAlgos = new Hashtable<String, Vector<CryptoAlgorithmInfo>>();
    	methodBCLookBack = new Hashtable<String, Integer>();


        // Double-brace initialization: an anonymous Vector subclass whose instance initializer
        // calls addElement in source order. That order matters because getAlgoName returns the
        // first match. Entries built without a type argument form the plain key-type group
        // numbered 1 to 31.
        final Vector<CryptoAlgorithmInfo> keyBuilderInfo = new Vector<CryptoAlgorithmInfo>() {{
        addElement(new CryptoAlgorithmInfo("TYPE_DES_TRANSIENT_RESET", (short)1));
        addElement(new CryptoAlgorithmInfo("TYPE_DES_TRANSIENT_DESELECT", (short)2));
		addElement(new CryptoAlgorithmInfo("TYPE_DES", (short)3));
		addElement(new CryptoAlgorithmInfo("TYPE_RSA_PUBLIC", (short)4));
		addElement(new CryptoAlgorithmInfo("TYPE_RSA_PRIVATE", (short)5));
		addElement(new CryptoAlgorithmInfo("TYPE_RSA_CRT_PRIVATE", (short)6));
		addElement(new CryptoAlgorithmInfo("TYPE_DSA_PUBLIC", (short)7));
		addElement(new CryptoAlgorithmInfo("TYPE_DSA_PRIVATE", (short)8));
		addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PUBLIC", (short)9));
		addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PRIVATE", (short)10));
		addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PUBLIC", (short)11));
		addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PRIVATE", (short)12));
		addElement(new CryptoAlgorithmInfo("TYPE_AES_TRANSIENT_RESET", (short)13));
		addElement(new CryptoAlgorithmInfo("TYPE_AES_TRANSIENT_DESELECT", (short)14));
		addElement(new CryptoAlgorithmInfo("TYPE_AES", (short)15));
		addElement(new CryptoAlgorithmInfo("TYPE_KOREAN_SEED_TRANSIENT_RESET", (short)16));
		addElement(new CryptoAlgorithmInfo("TYPE_KOREAN_SEED_TRANSIENT_DESELECT", (short)17));
		addElement(new CryptoAlgorithmInfo("TYPE_KOREAN_SEED", (short)18));
        addElement(new CryptoAlgorithmInfo("TYPE_HMAC_TRANSIENT_RESET", (short)19));
        addElement(new CryptoAlgorithmInfo("TYPE_HMAC_TRANSIENT_DESELECT", (short)20));
        addElement(new CryptoAlgorithmInfo("TYPE_HMAC", (short)21));
        addElement(new CryptoAlgorithmInfo("TYPE_RSA_PRIVATE_TRANSIENT_RESET", (short)22));
        addElement(new CryptoAlgorithmInfo("TYPE_RSA_PRIVATE_TRANSIENT_DESELECT", (short)23));
        addElement(new CryptoAlgorithmInfo("TYPE_RSA_CRT_PRIVATE_TRANSIENT_RESET", (short)24));
        addElement(new CryptoAlgorithmInfo("TYPE_RSA_CRT_PRIVATE_TRANSIENT_DESELECT", (short)25));
        addElement(new CryptoAlgorithmInfo("TYPE_DSA_PRIVATE_TRANSIENT_RESET", (short)26));
        addElement(new CryptoAlgorithmInfo("TYPE_DSA_PRIVATE_TRANSIENT_DESELECT", (short)27));
        addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PRIVATE_TRANSIENT_RESET", (short)28));
        addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PRIVATE_TRANSIENT_DESELECT", (short)29));
        addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PRIVATE_TRANSIENT_RESET", (short)30));
        addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PRIVATE_TRANSIENT_DESELECT", (short)31));
        
        // The ALG_TYPE values 1 to 13 overlap the plain TYPE values 1 to 13 above, so only the
        // TYPE_FLEX_CIPHER_ALG tag keeps a lookup of, say, 11 from returning TYPE_EC_FP_PUBLIC
        // instead of ALG_TYPE_RSA_PUBLIC.
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_DES", (short)1, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); //DESKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_AES", (short)2, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); //AESKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_DSA_PUBLIC", (short)3, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//DSAPublicKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_DSA_PRIVATE", (short)4, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//DSAPrivateKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_F2M_PUBLIC", (short)5, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//ECPublicKey  
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_F2M_PRIVATE", (short)6, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//ECPrivateKey  
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_FP_PUBLIC", (short)7, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//ECPublicKey  
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_FP_PRIVATE", (short)8, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//ECPrivateKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_HMAC", (short)9, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//HMACKey  
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_KOREAN_SEED", (short)10, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//KoreanSEEDKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_RSA_PUBLIC", (short)11, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//RSAPublicKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_RSA_PRIVATE", (short)12, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//RSAPrivateKey 
        addElement(new CryptoAlgorithmInfo("ALG_TYPE_RSA_CRT_PRIVATE", (short)13, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));//RSAPrivateCrtKey 

        // Key lengths in bits, all within short range (largest 4096). Several names share a value,
        // and the first listed wins. A key-length lookup of 128 returns LENGTH_DES3_2KEY rather
        // than LENGTH_EC_FP_128, LENGTH_AES_128, LENGTH_KOREAN_SEED_128 or
        // LENGTH_HMAC_SHA_384_BLOCK_128. Likewise, 64 gives LENGTH_DES and 512 gives
        // LENGTH_RSA_512, so reordering these lines changes the names reported.
        addElement(new CryptoAlgorithmInfo("LENGTH_DES", (short)64, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//DESKey
        addElement(new CryptoAlgorithmInfo("LENGTH_DES3_2KEY", (short)128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//DESKey
        addElement(new CryptoAlgorithmInfo("LENGTH_DES3_3KEY", (short)192, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//DESKey
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_512", (short)512, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_736", (short)736, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_768", (short)768, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_896", (short)896, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1024", (short)1024, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1280", (short)1280, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1536", (short)1536, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1984", (short)1984, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_2048", (short)2048, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey
        addElement(new CryptoAlgorithmInfo("LENGTH_RSA_4096", (short)4096, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//RSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_DSA_512", (short)512, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//DSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_DSA_768", (short)768, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//DSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_DSA_1024", (short)1024, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//DSAKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_112", (short)112, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_113", (short)113, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_128", (short)128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_131", (short)131, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_160", (short)160, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_163", (short)163, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_192", (short)192, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_193", (short)193, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_224", (short)224, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_256", (short)256, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_384", (short)384, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//ECKey
        addElement(new CryptoAlgorithmInfo("LENGTH_AES_128", (short)128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//AESKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_AES_192", (short)192, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//AESKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_AES_256", (short)256, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//AESKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_KOREAN_SEED_128", (short)128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//KoreanSEEDKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_1_BLOCK_64", (short)64, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//HMACKey
        addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_256_BLOCK_64", (short)64, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//HMACKey 
        addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_384_BLOCK_128", (short)128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//HMACKey
        addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_512_BLOCK_128", (short)128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));//HMACKey 

        // The memory group is listed as 0, 2, 1, out of numeric order. That is harmless because
        // the three values are distinct within the TYPE_FLEX_MEM group, so no first-match tie
        // arises.
        addElement(new CryptoAlgorithmInfo("MEMORY_TYPE_PERSISTENT", (short)0, CryptoAlgorithmInfo.TYPE_FLEX_MEM));
        addElement(new CryptoAlgorithmInfo("MEMORY_TYPE_TRANSIENT_DESELECT", (short)2, CryptoAlgorithmInfo.TYPE_FLEX_MEM));
        addElement(new CryptoAlgorithmInfo("MEMORY_TYPE_TRANSIENT_RESET", (short)1, CryptoAlgorithmInfo.TYPE_FLEX_MEM));
    }};
	// Registered under the dotted name, which is the exact string getAlgoName's className must
	// equal; a slash-separated name finds no Vector.
	cryptoAlgos.put("javacard.security.KeyBuilder",  keyBuilderInfo);
   
	// A single default group with distinct values 0 to 7, so each lookup in this class has exactly
	// one possible answer.
	final Vector<CryptoAlgorithmInfo> MessageDigestInfo = new Vector<CryptoAlgorithmInfo>() {{
		addElement(new CryptoAlgorithmInfo("ALG_NULL", (short)0));
		addElement(new CryptoAlgorithmInfo("ALG_SHA", (short)1));
		addElement(new CryptoAlgorithmInfo("ALG_MD5", (short)2));
		addElement(new CryptoAlgorithmInfo("ALG_RIPEMD160", (short)3));
        addElement(new CryptoAlgorithmInfo("ALG_SHA_256", (short)4));
        addElement(new CryptoAlgorithmInfo("ALG_SHA_384", (short)5));
        addElement(new CryptoAlgorithmInfo("ALG_SHA_512", (short)6));
        addElement(new CryptoAlgorithmInfo("ALG_SHA_224", (short)7));
	}};
	cryptoAlgos.put("javacard.security.MessageDigest",  MessageDigestInfo);

	// Two default entries; any value other than 1 or 2 yields an empty name.
	final Vector<CryptoAlgorithmInfo> randomDataInfo = new Vector<CryptoAlgorithmInfo>() {{
		addElement(new CryptoAlgorithmInfo("ALG_PSEUDO_RANDOM", (short)1));
		addElement(new CryptoAlgorithmInfo("ALG_SECURE_RANDOM", (short)2));
	}};
    cryptoAlgos.put("javacard.security.RandomData",  randomDataInfo);
    
    // Plain signature algorithms run 1 to 48 with no repeats. The SIG_CIPHER entries at the end
    // reuse 1 to 6 under TYPE_FLEX_CIPHER_ALG, so getAlgoName(3, "javacard.security.Signature")
    // with the default type gives ALG_DES_MAC4_ISO9797_M1, while the cipher-algorithm type gives
    // SIG_CIPHER_RSA.
    final Vector<CryptoAlgorithmInfo> signatureInfo = new Vector<CryptoAlgorithmInfo>() {{
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_NOPAD", (short)1));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_NOPAD", (short)2));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_M1", (short)3));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_M1", (short)4));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_M2", (short)5));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_M2", (short)6));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_PKCS5", (short)7));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_PKCS5", (short)8));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_ISO9796", (short)9));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_PKCS1", (short)10));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_MD5_PKCS1", (short)11));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_ISO9796", (short)12));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_PKCS1", (short)13));
		addElement(new CryptoAlgorithmInfo("ALG_DSA_SHA", (short)14));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_RFC2409", (short)15));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_MD5_RFC2409", (short)16));
		addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA", (short)17));
		addElement(new CryptoAlgorithmInfo("ALG_AES_MAC_128_NOPAD", (short)18));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_1_M2_ALG3", (short)19));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_1_M2_ALG3", (short)20));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_PKCS1_PSS", (short)21));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_MD5_PKCS1_PSS", (short)22));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_PKCS1_PSS", (short)23));
		addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA1", (short)24));
		addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA_256", (short)25));
		addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA_384", (short)26));
		addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA_512", (short)27));
		addElement(new CryptoAlgorithmInfo("ALG_HMAC_MD5", (short)28));
		addElement(new CryptoAlgorithmInfo("ALG_HMAC_RIPEMD160", (short)29));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_ISO9796_MR", (short)30));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_ISO9796_MR", (short)31));
		addElement(new CryptoAlgorithmInfo("ALG_KOREAN_SEED_MAC_NOPAD", (short)32));
		addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_256", (short)33));
		addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_384", (short)34));
		addElement(new CryptoAlgorithmInfo("ALG_AES_MAC_192_NOPAD", (short)35));
		addElement(new CryptoAlgorithmInfo("ALG_AES_MAC_256_NOPAD", (short)36));
		addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_224", (short)37));
		addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_512", (short)38));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_224_PKCS1", (short)39));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_256_PKCS1", (short)40));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_384_PKCS1", (short)41));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_512_PKCS1", (short)42));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_224_PKCS1_PSS", (short)43));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_256_PKCS1_PSS", (short)44));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_384_PKCS1_PSS", (short)45));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_512_PKCS1_PSS", (short)46));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_1_M1_ALG3", (short)47));
		addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_1_M1_ALG3", (short)48));
	    // Cipher-algorithm group for Signature; no pad group is defined for this class, so a
	    // pad-type lookup here always returns an empty string.
	    addElement(new CryptoAlgorithmInfo("SIG_CIPHER_DES_MAC4", (short)1, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("SIG_CIPHER_DES_MAC8", (short)2, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("SIG_CIPHER_RSA", (short)3, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("SIG_CIPHER_DSA", (short)4, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("SIG_CIPHER_ECDSA", (short)5, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("SIG_CIPHER_AES_MAC128", (short)6, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	}};
	cryptoAlgos.put("javacard.security.Signature",  signatureInfo);

	// Two default entries, 1 and 2; nothing else is registered for this class.
	final Vector<CryptoAlgorithmInfo> checksumInfo = new Vector<CryptoAlgorithmInfo>() {{
		addElement(new CryptoAlgorithmInfo("ALG_ISO3309_CRC16", (short)1));
		addElement(new CryptoAlgorithmInfo("ALG_ISO3309_CRC32", (short)2));		
	}};
    cryptoAlgos.put("javacard.security.Checksum",  checksumInfo);
    
    // Default group 1 to 5. The matching constructor key in methodBCLookBack uses <init>, the JVM
    // name for a constructor.
    final Vector<CryptoAlgorithmInfo> keyPairInfo = new Vector<CryptoAlgorithmInfo>() {{
    	addElement(new CryptoAlgorithmInfo("ALG_RSA", (short)1));
    	addElement(new CryptoAlgorithmInfo("ALG_RSA_CRT", (short)2));  
    	addElement(new CryptoAlgorithmInfo("ALG_DSA", (short)3));  
    	addElement(new CryptoAlgorithmInfo("ALG_EC_F2M", (short)4));  
    	addElement(new CryptoAlgorithmInfo("ALG_EC_FP", (short)5));  
    }};
    cryptoAlgos.put("javacard.security.KeyPair",  keyPairInfo);
    
    // Values repeat inside the same default group: DH and DH_KDF are both 1, and DHC and DHC_KDF
    // are both 2. Because the scan stops at the first hit, a lookup of 1 returns ALG_EC_SVDP_DH
    // and one of 2 returns ALG_EC_SVDP_DHC, so the two KDF names are never returned.
    final Vector<CryptoAlgorithmInfo> keyAgreementInfo = new Vector<CryptoAlgorithmInfo>() {{
        addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DH", (short)1));
        addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DH_KDF", (short)1));
        addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DHC", (short)2));
        addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DHC_KDF", (short)2));
        addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DH_PLAIN", (short)3));
        addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DHC_PLAIN", (short)4));
    }};
    cryptoAlgos.put("javacard.security.KeyAgreement",  keyAgreementInfo);
    
    // Holds three groups that overlap numerically: plain algorithms 1 to 27, cipher-algorithm
    // entries 1 to 7, and pad entries 0 to 12. For example, value 7 resolves to
    // ALG_DES_ECB_ISO9797_M2, CIPHER_RSA or PAD_PKCS1 depending on the type passed to getAlgoName.
    final Vector<CryptoAlgorithmInfo> cipherInfo = new Vector<CryptoAlgorithmInfo>() {{
		addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_NOPAD", (short)1));
		addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_ISO9797_M1", (short)2));
		addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_ISO9797_M2", (short)3));
		addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_PKCS5", (short)4));
		addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_NOPAD", (short)5));
		addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_ISO9797_M1", (short)6));
		addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_ISO9797_M2", (short)7));
		addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_PKCS5", (short)8));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_ISO14888", (short)9));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_PKCS1", (short)10));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_ISO9796", (short)11));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_NOPAD", (short)12));
		addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_128_CBC_NOPAD", (short)13));
		addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_128_ECB_NOPAD", (short)14));
		addElement(new CryptoAlgorithmInfo("ALG_RSA_PKCS1_OAEP", (short)15));
		addElement(new CryptoAlgorithmInfo("ALG_KOREAN_SEED_ECB_NOPAD", (short)16));
		addElement(new CryptoAlgorithmInfo("ALG_KOREAN_SEED_CBC_NOPAD", (short)17));
		addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_192_CBC_NOPAD", (short)18));
		addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_192_ECB_NOPAD", (short)19));
		addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_256_CBC_NOPAD", (short)20));
		addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_256_ECB_NOPAD", (short)21));
		addElement(new CryptoAlgorithmInfo("ALG_AES_CBC_ISO9797_M1", (short)22));
		addElement(new CryptoAlgorithmInfo("ALG_AES_CBC_ISO9797_M2", (short)23));
		addElement(new CryptoAlgorithmInfo("ALG_AES_CBC_PKCS5", (short)24));
		addElement(new CryptoAlgorithmInfo("ALG_AES_ECB_ISO9797_M1", (short)25));
		addElement(new CryptoAlgorithmInfo("ALG_AES_ECB_ISO9797_M2", (short)26));
		addElement(new CryptoAlgorithmInfo("ALG_AES_ECB_PKCS5", (short)27));
	    // Cipher-algorithm group for Cipher, separate from the plain list above by its type tag
	    // only.
	    addElement(new CryptoAlgorithmInfo("CIPHER_AES_CBC", (short)1, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("CIPHER_AES_ECB", (short)2, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("CIPHER_DES_CBC", (short)3, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("CIPHER_DES_ECB", (short)4, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("CIPHER_KOREAN_SEED_CBC", (short)5, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("CIPHER_KOREAN_SEED_ECB", (short)6, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	    addElement(new CryptoAlgorithmInfo("CIPHER_RSA", (short)7, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG)); 
	
		//PAD constants
		addElement(new CryptoAlgorithmInfo("PAD_NULL", (short)0, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		// Only this pad group contains a 0 entry outside the default groups, so a pad lookup of 0
		// returns PAD_NULL.
		addElement(new CryptoAlgorithmInfo("PAD_NOPAD", (short)1, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_ISO9797_M1", (short)2, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_ISO9797_M2", (short)3, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_ISO9797_1_M1_ALG3", (short)4, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_ISO9797_1_M2_ALG3", (short)5, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_PKCS5", (short)6, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_PKCS1", (short)7, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_PKCS1_PSS", (short)8, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_PKCS1_OAEP", (short)9, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_ISO9796", (short)10, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_ISO9796_MR", (short)11, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
		addElement(new CryptoAlgorithmInfo("PAD_RFC2409", (short)12, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
	    
	}};
	// Registered under the javacardx.crypto package, unlike every other class here, which sits in
	// javacard.security.
	cryptoAlgos.put("javacardx.crypto.Cipher",  cipherInfo);
        
	/* Amount of positions to look back to get BC index */
	methodBCLookBack.put("javacard/security/KeyBuilder/buildKey(BSZ)Ljavacard/security/Key;", 3);
	// Key format is class path with slashes, a slash, the method name, then the JVM descriptor,
	// where B, S and Z are byte, short and boolean. For every positive entry the value equals the
	// descriptor's parameter count. For example, (BSZ) gives 3, (BZ) gives 2 and (B) gives 1. The
	// overloads with extra byte parameters, such as this buildKey(BBSZ) at -1, carry negative
	// values instead, and acting on the sign is left to callers of getBCLookBack.
	methodBCLookBack.put("javacard/security/KeyBuilder/buildKey(BBSZ)Ljavacard/security/Key;", -1);
	methodBCLookBack.put("javacard/security/MessageDigest/getInstance(BZ)Ljavacard/security/MessageDigest;", 2);
	methodBCLookBack.put("javacard/security/MessageDigest/getInitializedMessageDigestInstance(BZ)Ljavacard/security/InitializedMessageDigest;", 2);
	methodBCLookBack.put("javacard/security/Signature/getInstance(BZ)Ljavacard/security/Signature;", 2);
	// Four parameters (three bytes and a boolean) but stored as -2, following the negative pattern
	// of the multi-byte overloads.
	methodBCLookBack.put("javacard/security/Signature/getInstance(BBBZ)Ljavacard/security/Signature;", -2);
	methodBCLookBack.put("javacard/security/Checksum/getInstance(BZ)Ljavacard/security/Checksum;", 2);
	methodBCLookBack.put("javacard/security/KeyAgreement/getInstance(BZ)Ljavacard/security/KeyAgreement;", 2);
	// The only single-parameter descriptor, hence the smallest positive count, 1.
	methodBCLookBack.put("javacard/security/RandomData/getInstance(B)Ljavacard/security/RandomData;", 1);
	methodBCLookBack.put("javacard/security/KeyPair/<init>(BS)V", 2);
	methodBCLookBack.put("javacardx/crypto/Cipher/getInstance(BZ)Ljavacardx/crypto/Cipher;", 2);
	// Three parameters (two bytes and a boolean) stored as -3.
	methodBCLookBack.put("javacardx/crypto/Cipher/getInstance(BBZ)Ljavacardx/crypto/Cipher;", -3);
    }
	/**
	 * Convenience form that searches only the TYPE_NON_FLEX group. Reaching a name in the
	 * cipher-algorithm, key-length, memory or pad groups requires the three-argument overload with
	 * the matching type.
	 */
	public static String getAlgoName(final int constantValue, String className) {
		return getAlgoName(constantValue, className, CryptoAlgorithmInfo.TYPE_NON_FLEX);
	}

	/**
	 * Linear scan of the class's Vector in insertion order. An unregistered className makes
	 * cryptoAlgos.get return null, and the for-each loop then throws NullPointerException; a null
	 * className throws from Hashtable.get itself.
	 */
	public static String getAlgoName(final int constantValue, String className, final int type) {
		final Vector<CryptoAlgorithmInfo> list = cryptoAlgos.get(className);

		// Example: getAlgoName(128, "javacard.security.KeyBuilder", TYPE_FLEX_KEY_LENGTH) skips
		// every default and ALG_TYPE entry, then stops at LENGTH_DES3_2KEY as the first key-length
		// entry with value 128.
		for (CryptoAlgorithmInfo info : list) {
			// Both the value and the group tag must match. Matching on value alone would let an
			// earlier group shadow later ones, for instance returning TYPE_DES_TRANSIENT_RESET for
			// a memory lookup of 1.
			if((info.algorhtimConstantValue == constantValue) &&
					(info.valueType == type)) {
				return info.algorithmName;
			}
		}
		
		// An unmatched value in a known class yields an empty string rather than null or an
		// exception, so callers get a printable result.
		return "";
	}
	
	/**
	 * Exact string match on the full descriptor key. An unlisted method returns null, which throws
	 * NullPointerException if a caller unboxes it to int, and a null methodName throws inside
	 * Hashtable.get.
	 */
	public static Integer getBCLookBack(String methodName) {
		return methodBCLookBack.get(methodName);
	}

}
