/*
 * Keeps string values under string keys in one JSON file, each value encrypted with AES-GCM under
 * a single master key held in a second file in the same per-OS application data directory. The
 * directory and both file paths are resolved lazily, so nothing touches the disk until a public
 * method first runs. Every change loads the whole entry map, edits a copy, and rewrites the whole
 * file. Private helpers log and rethrow, except saveStorage, which returns false; the public
 * methods catch everything and answer false or null.
 */
package com.peldedex.zentetro.platform.security

import io.github.aakira.napier.Napier
import java.io.File
import java.nio.file.Files
import java.nio.file.Paths
import java.nio.file.attribute.PosixFilePermission
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json

/**
 * JVM/Desktop implementation of secure key storage using file-based encryption.
 */
class SecureKeyStorage {
    
    // Initialize storage directory with proper permissions
    private val storageDir: File by lazy {
        val userHome = System.getProperty("user.home")
        // Chosen by a substring of os.name: a value such as "Mac OS X" lowercases to contain
        // "mac", while Linux and any other name fall to the dot-config path.
        val appDataDir = when {
            System.getProperty("os.name").lowercase().contains("windows") -> {
                // If APPDATA is unset, a Roaming path under the user home is built by hand
                // instead.
                File(System.getenv("APPDATA") ?: "$userHome\\AppData\\Roaming", "ZenteTro")
            }
            System.getProperty("os.name").lowercase().contains("mac") -> {
                File("$userHome/Library/Application Support/ZenteTro")
            }
            else -> {
                File("$userHome/.config/zentetro")
            }
        }
        
        // Permissions are set only when this call creates the directory, and only on the last path
        // element that mkdirs made; an existing directory keeps whatever permissions it has.
        appDataDir.apply {
            if (!exists()) {
                mkdirs()
                // Set directory permissions to owner-only (POSIX systems)
                try {
                    val path = Paths.get(absolutePath)
                    Files.setPosixFilePermissions(path, setOf(
                        PosixFilePermission.OWNER_READ,
                        PosixFilePermission.OWNER_WRITE,
                        PosixFilePermission.OWNER_EXECUTE
                    ))
                } catch (e: Exception) {
                    // Ignore permission setting errors on non-POSIX systems
                    Napier.d("POSIX permissions not supported, using default file permissions")
                }
            }
        }
    }
    
    /**
     * Reading this first forces storageDir, which may create the directory.
     */
    private val storageFile: File by lazy {
        File(storageDir, STORAGE_FILE_NAME)
    }
    
    private val keyFile: File by lazy {
        File(storageDir, KEY_FILE_NAME)
    }
    
    /**
     * Both fields hold Base64 text, so the entry round-trips through JSON as plain strings.
     */
    @Serializable
    private data class EncryptedEntry(
        val encryptedData: String,
        val iv: String
    )
    
    /**
     * The default empty map is what loadStorage returns when no file exists yet.
     */
    @Serializable
    private data class SecureStorage(
        val entries: Map<String, EncryptedEntry> = emptyMap()
    )
    
    private val json = Json {
        /**
         * Extra fields in a stored file are skipped rather than failing the decode.
         */
        ignoreUnknownKeys = true
        prettyPrint = true
    }
    
    companion object {
        private const val STORAGE_FILE_NAME = "secure_keys.enc"
        private const val KEY_FILE_NAME = "master.key"
        /**
         * 256 bits, so a generated key is 32 bytes.
         */
        private const val AES_KEY_LENGTH = 256
        /**
         * 12 IV bytes encode to 16 Base64 characters.
         */
        private const val GCM_IV_LENGTH = 12
        /**
         * Tag length in bytes; GCMParameterSpec takes bits, so it is multiplied by 8 to give 128.
         */
        private const val GCM_TAG_LENGTH = 16
        private const val AES_ALGORITHM = "AES"
        private const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"
    }
    
    /**
     * Gets or creates the master encryption key.
     */
    private suspend fun getMasterKey(): SecretKey = withContext(Dispatchers.IO) {
        // A key file that exists but cannot be read raises an error rather than being replaced,
        // so stored entries stay decryptable once the file can be read again.
        if (keyFile.exists()) {
            try {
                // The bytes are used as read; their length is checked only when a cipher is
                // initialized with the key.
                val keyBytes = keyFile.readBytes()
                SecretKeySpec(keyBytes, AES_ALGORITHM)
            } catch (e: Exception) {
                Napier.e("Failed to read existing master key", e)
                throw e
            }
        } else {
            // Runs on the IO dispatcher already entered above, since it does blocking file writes.
            generateAndStoreMasterKey()
        }
    }
    
    private fun generateAndStoreMasterKey(): SecretKey {
        val keyGenerator = KeyGenerator.getInstance(AES_ALGORITHM).apply {
            init(AES_KEY_LENGTH)
        }
        val secretKey = keyGenerator.generateKey()
        
        try {
            // The raw key bytes are written first and restricted afterwards; writeBytes creates or
            // overwrites the file.
            keyFile.writeBytes(secretKey.encoded)
            
            // Set file permissions to owner-only (POSIX systems)
            try {
                val path = Paths.get(keyFile.absolutePath)
                Files.setPosixFilePermissions(path, setOf(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE
                ))
            } catch (e: Exception) {
                Napier.d("POSIX permissions not supported for key file")
            }
            
            Napier.d("Generated and stored new master key")
        } catch (e: Exception) {
            Napier.e("Failed to store master key", e)
            throw e
        }
        
        return secretKey
    }
    
    private suspend fun loadStorage(): SecureStorage = withContext(Dispatchers.IO) {
        if (!storageFile.exists()) {
            // A missing file reads as an empty map, so the first store creates the file.
            return@withContext SecureStorage()
        }
        
        try {
            val content = storageFile.readText()
            // A corrupt or unparseable storage file raises an error, so store and remove fail
            // rather than saving over it.
            json.decodeFromString<SecureStorage>(content)
        } catch (e: Exception) {
            Napier.e("Failed to load secure storage", e)
            throw e
        }
    }
    
    private suspend fun saveStorage(storage: SecureStorage): Boolean = withContext(Dispatchers.IO) {
        try {
            // Output is pretty-printed JSON of the whole entry map.
            val content = json.encodeToString(storage)
            // The whole file is rewritten on every save; a failure partway can leave it truncated,
            // which loadStorage later fails to read.
            storageFile.writeText(content)
            
            // Set file permissions to owner-only (POSIX systems)
            try {
                val path = Paths.get(storageFile.absolutePath)
                Files.setPosixFilePermissions(path, setOf(
                    PosixFilePermission.OWNER_READ,
                    PosixFilePermission.OWNER_WRITE
                ))
            } catch (e: Exception) {
                Napier.d("POSIX permissions not supported for storage file")
            }
            
            true
        } catch (e: Exception) {
            Napier.e("Failed to save secure storage", e)
            // Failure is reported as false rather than thrown, and store, remove and clear pass it
            // straight back.
            false
        }
    }
    
    private fun encrypt(data: String, secretKey: SecretKey): EncryptedEntry {
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        val iv = ByteArray(GCM_IV_LENGTH)
        // A fresh random IV for every call, so storing the same value twice gives different
        // ciphertext.
        SecureRandom().nextBytes(iv)
        
        val gcmSpec = GCMParameterSpec(GCM_TAG_LENGTH * 8, iv)
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, gcmSpec)
        
        // Kotlin encodes the string as UTF-8, and doFinal appends the 16-byte tag: a 5-byte value
        // gives 21 bytes, which Base64 turns into 28 characters.
        val encryptedData = cipher.doFinal(data.toByteArray())
        
        return EncryptedEntry(
            encryptedData = Base64.getEncoder().encodeToString(encryptedData),
            iv = Base64.getEncoder().encodeToString(iv)
        )
    }
    
    private fun decrypt(entry: EncryptedEntry, secretKey: SecretKey): String {
        val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
        val iv = Base64.getDecoder().decode(entry.iv)
        val encryptedData = Base64.getDecoder().decode(entry.encryptedData)
        
        val gcmSpec = GCMParameterSpec(GCM_TAG_LENGTH * 8, iv)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, gcmSpec)
        
        // The tag is checked here; altered data, a different key or a mismatched IV throws, which
        // retrieve turns into null.
        val decryptedData = cipher.doFinal(encryptedData)
        // Kotlin decodes the bytes as UTF-8, matching the encoding used in encrypt.
        return String(decryptedData)
    }
    
    suspend fun store(key: String, value: String): Boolean {
        return try {
            Napier.d("Storing key securely on Desktop: $key")
            // The master key is fetched before the storage file, so the first store may create the
            // key file even if the storage load then fails.
            val masterKey = getMasterKey()
            val storage = loadStorage()
            val encryptedEntry = encrypt(value, masterKey)
            // An existing key is replaced, since adding a pair to a map overwrites the old value.
            val updatedStorage = storage.copy(
                entries = storage.entries + (key to encryptedEntry)
            )
            saveStorage(updatedStorage)
        } catch (e: Exception) {
            Napier.e("Failed to store key securely on Desktop: $key", e)
            false
        }
    }
    
    suspend fun retrieve(key: String): String? {
        return try {
            Napier.d("Retrieving key securely on Desktop: $key")
            val storage = loadStorage()
            // A missing entry returns before the master key is fetched, so a lookup never creates
            // a key file.
            val entry = storage.entries[key] ?: return null
            val masterKey = getMasterKey()
            decrypt(entry, masterKey)
        } catch (e: Exception) {
            Napier.e("Failed to retrieve key securely on Desktop: $key", e)
            null
        }
    }
    
    suspend fun remove(key: String): Boolean {
        return try {
            Napier.d("Removing key securely on Desktop: $key")
            val storage = loadStorage()
            val updatedStorage = storage.copy(
                entries = storage.entries - key
            )
            saveStorage(updatedStorage)
        } catch (e: Exception) {
            Napier.e("Failed to remove key securely on Desktop: $key", e)
            false
        }
    }
    
    suspend fun contains(key: String): Boolean {
        return try {
            val storage = loadStorage()
            // Only the key's presence is checked; the entry is not decrypted, so it may still fail
            // in retrieve.
            storage.entries.containsKey(key)
        } catch (e: Exception) {
            Napier.e("Failed to check if key exists on Desktop: $key", e)
            false
        }
    }
    
    suspend fun clear(): Boolean {
        return try {
            Napier.d("Clearing all secure storage on Desktop")
            // The empty map is written without loading the old file, so this works even when that
            // file cannot be parsed; the master key file is left in place.
            saveStorage(SecureStorage())
        } catch (e: Exception) {
            Napier.e("Failed to clear secure storage on Desktop", e)
            false
        }
    }
}
