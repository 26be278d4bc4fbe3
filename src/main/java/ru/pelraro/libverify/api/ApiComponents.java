/*
 * Exposes one shared set of dependencies, an Android Handler, an ExecutorService and two separate
 * storage objects, through a single interface.
 */
package ru.pelraro.libverify.api;

import android.os.Handler;

import java.util.concurrent.ExecutorService;

import ru.pelraro.libverify.storage.DataStorage;
import ru.pelraro.libverify.storage.Storage;

public interface ApiComponents {
    Handler getHandler();
    ExecutorService getExecutor();
    DataStorage getDataStorage();
    Storage getStorage();
}
