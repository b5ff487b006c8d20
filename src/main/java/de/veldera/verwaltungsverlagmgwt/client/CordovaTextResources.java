/*
 * Loads text files from a www folder at the root of the requested file system through the Cordova
 * file API, via the gwtphonegap wrappers, and hands each file's text to its TextResourceHandler.
 * The handlers are served one after another. For the handler at the current index, the code
 * requests a file system, looks up the file, opens it and reads it as text. It passes the text to
 * the handler and only then moves on to the next index. When the index passes the end of the list,
 * the finish callback runs. A failure at any step goes to the ErrorHandler and the chain stops
 * there, so finish is not run and later handlers are not served.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.user.client.Window;
import com.googlecode.gwtphonegap.client.file.DirectoryEntry;
import com.googlecode.gwtphonegap.client.file.DirectoryReader;
import com.googlecode.gwtphonegap.client.file.EntryBase;
import com.googlecode.gwtphonegap.client.file.FileCallback;
import com.googlecode.gwtphonegap.client.file.FileEntry;
import com.googlecode.gwtphonegap.client.file.FileError;
import com.googlecode.gwtphonegap.client.file.FileObject;
import com.googlecode.gwtphonegap.client.file.FileReader;
import com.googlecode.gwtphonegap.client.file.FileSystem;
import com.googlecode.gwtphonegap.client.file.Flags;
import com.googlecode.gwtphonegap.client.file.ReaderCallback;
import com.googlecode.gwtphonegap.collection.shared.LightArray;

import de.veldera.html5base.HTML5Base.ErrorHandler;
import de.veldera.html5base.HTML5Base.TextResourceHandler;

import java.util.Collections;
import java.util.List;

public class CordovaTextResources {
    /**
     * Wraps the single handler in a one-element list, so finish runs after that one file has been
     * handled.
     */
    public static <T extends TextResourceHandler> void loadTextResource(T textResourceHandler, Runnable finish, ErrorHandler errorHandler) {
        loadTextResources(Collections.singletonList(textResourceHandler), finish, errorHandler);
    }
    
    /**
     * Starts the chain at index 0. The list is read by index at every step, so changing it while
     * loading changes which handlers are served.
     */
    public static void loadTextResources(List<? extends TextResourceHandler> textResourceHandlers, Runnable finish, ErrorHandler errorHandler) {
        loadTextResources(textResourceHandlers, finish, 0, errorHandler);
    }

    /**
     * One step of the chain, where index is the position of the handler to load next. Each
     * following step is started from the load-end callback of the previous read.
     */
    static void loadTextResources(final List<? extends TextResourceHandler> textResourceHandlers, final Runnable finish, final int index, final ErrorHandler errorHandler) {
        // The end of the list, reached at once for an empty list. With two handlers, for example,
        // steps 0 and 1 read files and step 2 arrives here. A null finish simply ends the chain.
        if (index >= textResourceHandlers.size()) {
            if (finish != null) {
                finish.run();
            }
            return;
        }
        else {
            // Declared final so the nested callbacks can still use it after this method has
            // returned.
            final TextResourceHandler handler = textResourceHandlers.get(index);

            try {
                VerwaltungsVerlagMGWT.phoneGap.getFile().requestFileSystem(
                        3,
                        0,
                        new FileCallback<FileSystem, FileError>() {
                            @Override
                            public void onSuccess(FileSystem entry) {
                                if (false) {
                                    DirectoryReader directoryReader = entry.getRoot().createReader();
                                    directoryReader.readEntries(new FileCallback<LightArray<EntryBase>, FileError>() {
                                        @Override
                                        public void onSuccess(LightArray<EntryBase> entries) {
                                            StringBuilder sb = new StringBuilder();
                                            for (int i=0; i<entries.length(); ++i) {
                                                EntryBase entryBase = entries.get(i);
                                                String name;
                                                if (entryBase.isDirectory()) {
                                                    DirectoryEntry directoryEntry = entryBase.getAsDirectoryEntry();
                                                    name = directoryEntry.getName();
                                                    sb.append(name);
                                                }
                                                else {
                                                    FileEntry fileEntry = entryBase.getAsFileEntry();
                                                    name = fileEntry.getName();
                                                    sb.append(name);
                                                }
                                                sb.append('\n');
                                            }
                                            Window.alert("Files:\n" + sb);
                                        }

                                        @Override
                                        public void onFailure(FileError error) {
                                        }
                                    });
                                }

                                // The resource URL is taken relative to the www folder. For
                                // example, a resourceURL of texts/a.txt gives www/texts/a.txt.
                                final String filePath = "www/" + handler.resourceURL;
                                // Flags(false, false) asks not to create the file, so a missing
                                // file is reported through onFailure instead of being created.
                                entry.getRoot().getFile(filePath, new Flags(false, false), new FileCallback<FileEntry, FileError>() {
                                    @Override
                                    public void onFailure(FileError error) {
                                        // The message carries the path and the platform error
                                        // code. No further step is started, so the chain ends
                                        // here.
                                        errorHandler.handle(new Throwable("DirectoryEntry.getFile failed for\n" + filePath + "\n("
                                                + error.getErrorCode() + ")"));
                                    }

                                    @Override
                                    public void onSuccess(FileEntry entry) {
                                        // Turns the entry into a file object, which is what
                                        // readAsText reads.
                                        entry.getFile(new FileCallback<FileObject, FileError>() {
                                            @Override
                                            public void onFailure(FileError error) {
                                                errorHandler.handle(new Throwable("FileEntry.getFile failed for\n" + filePath + "\n("
                                                        + error.getErrorCode() + ")"));
                                            }

                                            @Override
                                            public void onSuccess(FileObject entry) {
                                                // A fresh reader for each file, so callbacks set for
                                                // one file never fire for another.
                                                FileReader fileReader = VerwaltungsVerlagMGWT.phoneGap.getFile().createReader();
                                                fileReader.setOnErrorCallback(new ReaderCallback<FileReader>() {
                                                    @Override
                                                    public void onCallback(FileReader result) {
                                                        // Only reports a generic error. The load-end
                                                        // callback then returns early, so the chain does not
                                                        // advance.
                                                        errorHandler.handle(new Throwable("Error reading"));
                                                    }
                                                });
                                                fileReader.setOnLoadEndCallback(new ReaderCallback<FileReader>() {
                                                    @Override
                                                    public void onCallback(FileReader result) {
                                                        // Load-end follows the error callback too;
                                                        // a failed read has been reported there.
                                                        if (result.getError() != null) {
                                                            return;
                                                        }
                                                        String data = result.getResult();
                                                        // The handler gets the text before the next index
                                                        // starts, so handlers run in list order and each one
                                                        // sees its own file's content.
                                                        handler.handle(data);
                                                        loadTextResources(textResourceHandlers, finish, index+1, errorHandler);
                                                    }
                                                });
                                                // The callbacks are registered before the read
                                                // starts, so no result is missed.
                                                fileReader.readAsText(entry);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onFailure(FileError error) {
                                // Unlike the later steps, this message carries no error code.
                                errorHandler.handle(new Throwable("requestFileSystem failed"));
                            }
                        }
                );
            }
            catch (Exception e) {
                // Catches exceptions thrown while the file system request is being made. Failures
                // reported later arrive through the callbacks instead.
                errorHandler.handle(e);
            }
        }
    }
}
