// Stand-in for Firebase Storage's StorageReference (not served here): a file under the folder that
// FirebaseStorage keeps on this machine. Uploads copy into it, downloads copy out of it.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public Task<UploadTask.TaskSnapshot> putFile(Uri uri) {
        return copy(new File(uri.getPath()), file, new UploadTask.TaskSnapshot());
    }

    public Task<FileDownloadTask.TaskSnapshot> getFile(File destination) {
        return copy(file, destination, new FileDownloadTask.TaskSnapshot());
    }

    private static <T> Task<T> copy(File from, File to, T snapshot) {
        try {
            to.getParentFile().mkdirs();
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return Tasks.forResult(snapshot);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }
}
