/*
 * Contract for cryptographic operations in which keys, ciphertexts and signatures pass as strings
 * or byte arrays. It offers paired string and byte variants for encryption, decryption, signing
 * and signature checks, a salted digest with length checks on its inputs, and key creation through
 * a nested KeyGenerator obtained from getKeyGenerator. Algorithm names and key material are plain
 * strings, so callers choose the algorithm on each call.
 */
package com.dralelor.beehive.core.capi.crypt;

/**
 * Cryptographic services (encryption, digests, signatures and key generation) for Java APIs.
 *
 * 
 */
public
interface JceServices
{ 
   /**
    * Only the string forms take a crypto_id argument; the byte forms omit it.
    */
   String encrypt( String string_to_encrypt, String encoding, String algorithm, String plain_key, int init_vector_size, String crypto_id );
   byte[] encryptBytes( byte[] bytes_to_encrypt, String encoding, String algorithm, String plain_key, int init_vector_size );

   String decrypt( String ciphertext_b64, String encoding, String algorithm, String plain_key, int init_vector_size, String crypto_id );
   byte[] decryptBytes( byte[] ciphertext, String encoding, String algorithm, String plain_key, int init_vector_size );

   String digest( String string_to_be_digested, String salt);
   boolean hasValidInputLength(String string_to_be_salted, String salt, String encoding);
   boolean isSaltWithValidLength(String salt, String encoding);

   KeyGenerator getKeyGenerator();

   String sign( String string_to_sign, String key, String algorithm_name );
   byte[] signBytes( byte[] bytes_to_sign, String key, String algorithm_name );

   boolean verifySignature( String text, String signature, String key, String algorithm_name );
   boolean verifyBytesSignature( byte[] bytes, byte[] sig_bytes, String key, String algorithm_name );

   // inner interface of KeyGenerator
   public
   interface KeyGenerator
   {
      String generateSecretKey( String algorithm_name, int key_size_in_bytes );
      KeyPair generateKeyPair( String algorithm_name, int key_size_in_bytes );
   }

   // inner interface of KeyPair
   public
   interface KeyPair
   {
      String getPublicKey();
      String getPrivateKey();
   }
}
