/*
 * Translates the integer arguments given to Java Card crypto factory and builder classes back into
 * the names of the constants they stand for, so a profiler can report a readable name instead of a
 * bare number. A static initializer fills one shared table. Its keys are fully qualified class
 * names, and each value is an ordered list of entries holding a name, a value and a value type.
 * getAlgoName scans the list for one class and returns the first entry whose value and value type
 * both match. The initializer runs during class initialization, so the table is complete before
 * any call to getAlgoName can read it.
 */
package com.sun.javacard.jcapiandbcprofiler;

import com.sun.javacard.jcbytecodeprofiler.CryptoAlgorithmInfo;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Holds only static state and a static lookup. An instance made through the default constructor
 * adds nothing and shares the same table.
 */
public class CryptoAlgorithmList {
		/**
		 * Keys are dotted class names such as javacard.security.KeyBuilder, and a lookup must use
		 * exactly that spelling. The field is final, but the table and its lists stay mutable. Any
		 * code can add or replace entries after initialization, and every later lookup sees the
		 * change. Hashtable rejects null keys, so a null class name makes get throw
		 * NullPointerException.
		 */
		public static final Hashtable<String, Vector<CryptoAlgorithmInfo>> cryptoAlgos = new Hashtable<String, Vector<CryptoAlgorithmInfo>>();
		
		static {
            
			// Each list is an anonymous Vector subclass whose instance initializer runs the
			// addElement calls, so the list is fully filled by the time it is put into the table.
			// Entries built with the two-argument constructor carry whatever value type
			// CryptoAlgorithmInfo gives by default. The examples in these comments assume that
			// default differs from the TYPE_FLEX_ types passed explicitly. This first group spans
			// values 1 through 31 under that default type.
			Vector<CryptoAlgorithmInfo> keyBuilderInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("TYPE_DES_TRANSIENT_RESET", 1));
				addElement(new CryptoAlgorithmInfo("TYPE_DES_TRANSIENT_DESELECT", 2));
				addElement(new CryptoAlgorithmInfo("TYPE_DES", 3));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_PUBLIC", 4));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_PRIVATE", 5));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_CRT_PRIVATE", 6));
				addElement(new CryptoAlgorithmInfo("TYPE_DSA_PUBLIC", 7));
				addElement(new CryptoAlgorithmInfo("TYPE_DSA_PRIVATE", 8));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PUBLIC", 9));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PRIVATE", 10));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PUBLIC", 11));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PRIVATE", 12));
				addElement(new CryptoAlgorithmInfo("TYPE_AES_TRANSIENT_RESET", 13));
				addElement(new CryptoAlgorithmInfo("TYPE_AES_TRANSIENT_DESELECT", 14));
				addElement(new CryptoAlgorithmInfo("TYPE_AES", 15));
				addElement(new CryptoAlgorithmInfo("TYPE_KOREAN_SEED_TRANSIENT_RESET", 16));
				addElement(new CryptoAlgorithmInfo("TYPE_KOREAN_SEED_TRANSIENT_DESELECT", 17));
				addElement(new CryptoAlgorithmInfo("TYPE_KOREAN_SEED", 18));
				addElement(new CryptoAlgorithmInfo("TYPE_HMAC_TRANSIENT_RESET", 19));
				addElement(new CryptoAlgorithmInfo("TYPE_HMAC_TRANSIENT_DESELECT", 20));
				addElement(new CryptoAlgorithmInfo("TYPE_HMAC", 21));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_PRIVATE_TRANSIENT_RESET", 22));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_PRIVATE_TRANSIENT_DESELECT", 23));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_CRT_PRIVATE_TRANSIENT_RESET", 24));
				addElement(new CryptoAlgorithmInfo("TYPE_RSA_CRT_PRIVATE_TRANSIENT_DESELECT", 25));
				addElement(new CryptoAlgorithmInfo("TYPE_DSA_PRIVATE_TRANSIENT_RESET", 26));
				addElement(new CryptoAlgorithmInfo("TYPE_DSA_PRIVATE_TRANSIENT_DESELECT", 27));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PRIVATE_TRANSIENT_RESET", 28));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_F2M_PRIVATE_TRANSIENT_DESELECT", 29));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PRIVATE_TRANSIENT_RESET", 30));
				addElement(new CryptoAlgorithmInfo("TYPE_EC_FP_PRIVATE_TRANSIENT_DESELECT", 31));
				
				// These values restart at 1 and overlap the entries above, so only the value type
				// can tell them apart. Searching value 1 with TYPE_FLEX_CIPHER_ALG returns
				// ALG_TYPE_DES. The same value with the default type returns
				// TYPE_DES_TRANSIENT_RESET.
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_DES", 1, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_AES", 2, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_DSA_PUBLIC", 3, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_DSA_PRIVATE", 4, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_F2M_PUBLIC", 5, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_F2M_PRIVATE", 6, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_FP_PUBLIC", 7, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_EC_FP_PRIVATE", 8, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_HMAC", 9, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_KOREAN_SEED", 10, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_RSA_PUBLIC", 11, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_RSA_PRIVATE", 12, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("ALG_TYPE_RSA_CRT_PRIVATE", 13, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				
				// Key lengths are stored as plain bit counts, and several names share a value
				// within this one type. For example, 128 appears for LENGTH_DES3_2KEY,
				// LENGTH_EC_FP_128, LENGTH_AES_128, LENGTH_KOREAN_SEED_128 and two HMAC lengths.
				// The lookup returns the first match in insertion order, so 128 with
				// TYPE_FLEX_KEY_LENGTH always yields LENGTH_DES3_2KEY, 64 yields LENGTH_DES, and
				// 512 yields LENGTH_RSA_512. Reordering these lines changes which name is
				// reported.
				addElement(new CryptoAlgorithmInfo("LENGTH_DES", 64, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_DES3_2KEY", 128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_DES3_3KEY", 192, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_512", 512, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_736", 736, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_768", 768, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_896", 896, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1024", 1024, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1280", 1280, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1536", 1536, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_1984", 1984, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_2048", 2048, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_RSA_4096", 4096, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_DSA_512", 512, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_DSA_768", 768, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_DSA_1024", 1024, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_112", 112, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_113", 113, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_128", 128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_131", 131, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_160", 160, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_163", 163, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_192", 192, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_F2M_193", 193, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_224", 224, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_256", 256, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_EC_FP_384", 384, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_AES_128", 128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_AES_192", 192, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_AES_256", 256, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_KOREAN_SEED_128", 128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_1_BLOCK_64", 64, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_256_BLOCK_64", 64, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_384_BLOCK_128", 128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				addElement(new CryptoAlgorithmInfo("LENGTH_HMAC_SHA_512_BLOCK_128", 128, CryptoAlgorithmInfo.TYPE_FLEX_KEY_LENGTH));
				
				// Memory types have their own value type, and 0 is a real value here. The listed
				// order (0, 2, 1) does not affect lookups because no two memory entries share a
				// value.
				addElement(new CryptoAlgorithmInfo("MEMORY_TYPE_PERSISTENT", 0, CryptoAlgorithmInfo.TYPE_FLEX_MEM));
				addElement(new CryptoAlgorithmInfo("MEMORY_TYPE_TRANSIENT_DESELECT", 2, CryptoAlgorithmInfo.TYPE_FLEX_MEM));
				addElement(new CryptoAlgorithmInfo("MEMORY_TYPE_TRANSIENT_RESET", 1, CryptoAlgorithmInfo.TYPE_FLEX_MEM));
				
			} };
			// The list becomes reachable through the table only at this point, after its
			// initializer has added every entry.
			cryptoAlgos.put("javacard.security.KeyBuilder", keyBuilderInfo);
			
			// Digest values run from 0 to 7 under the default type. Because 0 has a real entry
			// (ALG_NULL), a lookup of 0 returns a name rather than falling through to the no-match
			// result.
			Vector<CryptoAlgorithmInfo> MessageDigestInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_NULL", 0));
				addElement(new CryptoAlgorithmInfo("ALG_SHA", 1));
				addElement(new CryptoAlgorithmInfo("ALG_MD5", 2));
				addElement(new CryptoAlgorithmInfo("ALG_RIPEMD160", 3));
				addElement(new CryptoAlgorithmInfo("ALG_SHA_256", 4));
				addElement(new CryptoAlgorithmInfo("ALG_SHA_384", 5));
				addElement(new CryptoAlgorithmInfo("ALG_SHA_512", 6));
				addElement(new CryptoAlgorithmInfo("ALG_SHA_224", 7));
			} };
			cryptoAlgos.put("javacard.security.MessageDigest", MessageDigestInfo);
			
			// Only two values exist for this class, so any other number, or any explicit
			// TYPE_FLEX_ type, finds no match here.
			Vector<CryptoAlgorithmInfo> randomDataInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_PSEUDO_RANDOM", 1));
				addElement(new CryptoAlgorithmInfo("ALG_SECURE_RANDOM", 2));
			} };
			cryptoAlgos.put("javacard.security.RandomData", randomDataInfo);
			
			// Signature algorithms take values 1 through 48 under the default type, each value
			// used once.
			Vector<CryptoAlgorithmInfo> signatureInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_NOPAD", 1));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_NOPAD", 2));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_M1", 3));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_M1", 4));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_M2", 5));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_M2", 6));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_PKCS5", 7));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_PKCS5", 8));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_ISO9796", 9));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_PKCS1", 10));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_MD5_PKCS1", 11));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_ISO9796", 12));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_PKCS1", 13));
				addElement(new CryptoAlgorithmInfo("ALG_DSA_SHA", 14));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_RFC2409", 15));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_MD5_RFC2409", 16));
				addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA", 17));
				addElement(new CryptoAlgorithmInfo("ALG_AES_MAC_128_NOPAD", 18));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_1_M2_ALG3", 19));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_1_M2_ALG3", 20));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_PKCS1_PSS", 21));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_MD5_PKCS1_PSS", 22));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_PKCS1_PSS", 23));
				addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA1", 24));
				addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA_256", 25));
				addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA_384", 26));
				addElement(new CryptoAlgorithmInfo("ALG_HMAC_SHA_512", 27));
				addElement(new CryptoAlgorithmInfo("ALG_HMAC_MD5", 28));
				addElement(new CryptoAlgorithmInfo("ALG_HMAC_RIPEMD160", 29));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_ISO9796_MR", 30));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_RIPEMD160_ISO9796_MR", 31));
				addElement(new CryptoAlgorithmInfo("ALG_KOREAN_SEED_MAC_NOPAD", 32));
				addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_256", 33));
				addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_384", 34));
				addElement(new CryptoAlgorithmInfo("ALG_AES_MAC_192_NOPAD", 35));
				addElement(new CryptoAlgorithmInfo("ALG_AES_MAC_256_NOPAD", 36));
				addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_224", 37));
				addElement(new CryptoAlgorithmInfo("ALG_ECDSA_SHA_512", 38));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_224_PKCS1", 39));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_256_PKCS1", 40));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_384_PKCS1", 41));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_512_PKCS1", 42));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_224_PKCS1_PSS", 43));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_256_PKCS1_PSS", 44));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_384_PKCS1_PSS", 45));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_SHA_512_PKCS1_PSS", 46));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC4_ISO9797_1_M1_ALG3", 47));
				addElement(new CryptoAlgorithmInfo("ALG_DES_MAC8_ISO9797_1_M1_ALG3", 48));
				
				// Signature cipher families restart at 1 under TYPE_FLEX_CIPHER_ALG. Value 1 with
				// that type returns SIG_CIPHER_DES_MAC4, while value 1 with the default type
				// returns ALG_DES_MAC4_NOPAD.
				addElement(new CryptoAlgorithmInfo("SIG_CIPHER_DES_MAC4", 1, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("SIG_CIPHER_DES_MAC8", 2, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("SIG_CIPHER_RSA", 3, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("SIG_CIPHER_DSA", 4, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("SIG_CIPHER_ECDSA", 5, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("SIG_CIPHER_AES_MAC128", 6, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				
			}};
			cryptoAlgos.put("javacard.security.Signature", signatureInfo);
			
			// Checksum has only the default-type values 1 and 2.
			Vector<CryptoAlgorithmInfo> checksumInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_ISO3309_CRC16", 1));
				addElement(new CryptoAlgorithmInfo("ALG_ISO3309_CRC32", 2));
			}};
			cryptoAlgos.put("javacard.security.Checksum", checksumInfo);
			
			// Key pair algorithms take values 1 through 5 under the default type. The KeyPair list
			// is separate from KeyBuilder's, so the same number resolves differently depending on
			// the class name passed.
			Vector<CryptoAlgorithmInfo> keyPairInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_RSA", 1));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_CRT", 2));
				addElement(new CryptoAlgorithmInfo("ALG_DSA", 3));
				addElement(new CryptoAlgorithmInfo("ALG_EC_F2M", 4));
				addElement(new CryptoAlgorithmInfo("ALG_EC_FP", 5));
			}};
			cryptoAlgos.put("javacard.security.KeyPair", keyPairInfo);
			
			// Values here are not unique: the plain and _KDF names share 1, and the DHC pair
			// shares 2. The first entry wins, so 1 returns ALG_EC_SVDP_DH and 2 returns
			// ALG_EC_SVDP_DHC. The _KDF names are not returned while this order holds.
			Vector<CryptoAlgorithmInfo> keyAgreementInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DH", 1));
				addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DH_KDF", 1));
				addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DHC", 2));
				addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DHC_KDF", 2));
				addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DH_PLAIN", 3));
				addElement(new CryptoAlgorithmInfo("ALG_EC_SVDP_DHC_PLAIN", 4));
			}};
			cryptoAlgos.put("javacard.security.KeyAgreement", keyAgreementInfo);
			
			// Cipher algorithms take values 1 through 27 under the default type. The ordering and
			// typing patterns of the lists above apply here as well.
			Vector<CryptoAlgorithmInfo> cipherInfo = new Vector<CryptoAlgorithmInfo>() { {
				addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_NOPAD", 1));
				addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_ISO9797_M1", 2));
				addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_ISO9797_M2", 3));
				addElement(new CryptoAlgorithmInfo("ALG_DES_CBC_PKCS5", 4));
				addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_NOPAD", 5));
				addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_ISO9797_M1", 6));
				addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_ISO9797_M2", 7));
				addElement(new CryptoAlgorithmInfo("ALG_DES_ECB_PKCS5", 8));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_ISO14888", 9));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_PKCS1", 10));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_ISO9796", 11));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_NOPAD", 12));
				addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_128_CBC_NOPAD", 13));
				addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_128_ECB_NOPAD", 14));
				addElement(new CryptoAlgorithmInfo("ALG_RSA_PKCS1_OAEP", 15));
				addElement(new CryptoAlgorithmInfo("ALG_KOREAN_SEED_ECB_NOPAD", 16));
				addElement(new CryptoAlgorithmInfo("ALG_KOREAN_SEED_CBC_NOPAD", 17));
				addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_192_CBC_NOPAD", 18));
				addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_192_ECB_NOPAD", 19));
				addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_256_CBC_NOPAD", 20));
				addElement(new CryptoAlgorithmInfo("ALG_AES_BLOCK_256_ECB_NOPAD", 21));
				addElement(new CryptoAlgorithmInfo("ALG_AES_CBC_ISO9797_M1", 22));
				addElement(new CryptoAlgorithmInfo("ALG_AES_CBC_ISO9797_M2", 23));
				addElement(new CryptoAlgorithmInfo("ALG_AES_CBC_PKCS5", 24));
				addElement(new CryptoAlgorithmInfo("ALG_AES_ECB_ISO9797_M1", 25));
				addElement(new CryptoAlgorithmInfo("ALG_AES_ECB_ISO9797_M2", 26));
				addElement(new CryptoAlgorithmInfo("ALG_AES_ECB_PKCS5", 27));
				
				// Cipher families restart at 1 under TYPE_FLEX_CIPHER_ALG, so value 7 with that
				// type returns CIPHER_RSA rather than ALG_DES_ECB_ISO9797_M2.
				addElement(new CryptoAlgorithmInfo("CIPHER_AES_CBC", 1, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("CIPHER_AES_ECB", 2, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("CIPHER_DES_CBC", 3, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("CIPHER_DES_ECB", 4, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("CIPHER_KOREAN_SEED_CBC", 5, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("CIPHER_KOREAN_SEED_ECB", 6, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				addElement(new CryptoAlgorithmInfo("CIPHER_RSA", 7, CryptoAlgorithmInfo.TYPE_FLEX_CIPHER_ALG));
				
				// Paddings use their own value type and start at 0. The cipher list therefore
				// carries three value types, and a caller must pass the one that matches the
				// argument being named.
				addElement(new CryptoAlgorithmInfo("PAD_NULL", 0, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_NOPAD", 1, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_ISO9797_M1", 2, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_ISO9797_M2", 3, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_ISO9797_1_M1_ALG3", 4, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_ISO9797_1_M2_ALG3", 5, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_PKCS5", 6, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_PKCS1", 7, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_PKCS1_PSS", 8, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_PKCS1_OAEP", 9, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_ISO9796", 10, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_ISO9796_MR", 11, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				addElement(new CryptoAlgorithmInfo("PAD_RFC2409", 12, CryptoAlgorithmInfo.TYPE_FLEX_PAD_ALG));
				
			} };
			// The Cipher entry is keyed under the javacardx.crypto package, unlike the seven
			// javacard.security keys above. After this put the table holds eight class names in
			// all.
			cryptoAlgos.put("javacardx.crypto.Cipher", cipherInfo);
      
		}
		
		// Returns the constant name for the given value and value type in the class, or "" if none matches
		public static String getAlgoName(int constantValue, String className, int type) { 
			// Hashtable.get returns null for a class name that was never put, and the iterator
			// call then throws NullPointerException. Callers must pass one of the eight keys
			// above, or check containsKey first.
			Iterator<CryptoAlgorithmInfo> iterator = cryptoAlgos.get(className).iterator();
			while(iterator.hasNext()) {
				CryptoAlgorithmInfo info = iterator.next();
				// Both value and type must match. Matching on value alone would report
				// KeyBuilder's TYPE_DES_TRANSIENT_RESET for an ALG_TYPE_DES argument, since both
				// are 1. The scan walks the list in insertion order and stops at the first hit,
				// which is why duplicate values resolve to their earliest entry.
				if(info.algorhtimConstantValue == constantValue && info.valueType == type) {
					return info.algorithmName;
				}
			}
			
			// Reached when no entry matches both fields. This covers a value outside a group's
			// range, such as 49 for javacard.security.Signature, and a type the class never uses,
			// such as TYPE_FLEX_PAD_ALG for javacard.security.MessageDigest.
			return "";
		}
	
	
}
