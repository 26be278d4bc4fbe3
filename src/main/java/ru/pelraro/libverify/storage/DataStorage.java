package ru.pelraro.libverify.storage;

/**
 * The library's data store as the API components hand it on; nothing of it is called yet.
 */
public interface DataStorage {
}
