//Part of the stand-in for the MIR SDK (no registry serves it): the repository, kept in memory.
package MITI.sdk.mix;

import MITI.MIRException;
import MITI.sdk.MIRContent;
import MITI.sdk.MIRDirectoryStructureModel;
import MITI.sdk.MIRFolderContent;
import MITI.sdk.MIRModel;
import MITI.sdk.MIRObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * Keeps a serialized copy of each saved content's model and gives a fresh copy on each load.
 * Repository objects (folder contents and the directory model) are not copied: in the stream they
 * stand for themselves, so a loaded model's content is the original content.
 */
public class MIRMixCache {
    private final IdentityHashMap<MIRContent, byte[]> savedModels = new IdentityHashMap<MIRContent, byte[]>();
    private final IdentityHashMap<MIRObject, ObjectIdentifier> identifiers = new IdentityHashMap<MIRObject, ObjectIdentifier>();
    private final IdentityHashMap<MIRModel, MIRContent> loadedModels = new IdentityHashMap<MIRModel, MIRContent>();
    private final ArrayList<MIRObject> repositoryObjects = new ArrayList<MIRObject>();

    public static class ObjectIdentifier {
        private final int objectId;

        private ObjectIdentifier(int objectId) {
            this.objectId = objectId;
        }

        public int getObjectId() {
            return objectId;
        }
    }

    //Stands for a repository object in a saved stream
    private static class RepositoryReference implements Serializable {
        private final int index;

        private RepositoryReference(int index) {
            this.index = index;
        }
    }

    public void saveModel(MIRContent content) throws MIRException {
        MIRModel model = content.getModel();
        if (model == null) {
            throw new MIRException("The content " + content.getName() + " holds no model");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes) {
                {
                    enableReplaceObject(true);
                }

                protected Object replaceObject(Object o) {
                    if (!(o instanceof MIRFolderContent || o instanceof MIRDirectoryStructureModel)) {
                        return o;
                    }
                    if (!repositoryObjects.contains(o)) {
                        repositoryObjects.add((MIRObject) o);
                    }
                    return new RepositoryReference(repositoryObjects.indexOf(o));
                }
            }) {
            out.writeObject(model);
        } catch (IOException e) {
            throw new MIRException(e.toString());
        }
        savedModels.put(content, bytes.toByteArray());
        identify(content);
    }

    public MIRModel loadModel(MIRContent content) throws MIRException {
        byte[] bytes = savedModels.get(content);
        if (bytes == null) {
            throw new MIRException("No model was saved for the content " + content.getName());
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
                {
                    enableResolveObject(true);
                }

                protected Object resolveObject(Object o) {
                    return o instanceof RepositoryReference ? repositoryObjects.get(((RepositoryReference) o).index) : o;
                }
            }) {
            MIRModel model = (MIRModel) in.readObject();
            loadedModels.put(model, content);
            return model;
        } catch (IOException | ClassNotFoundException e) {
            throw new MIRException(e.toString());
        }
    }

    public void removeModel(MIRModel model) {
        loadedModels.remove(model);
    }

    //Null for an object the cache never saved or loaded; a loaded model has its content's identifier
    public ObjectIdentifier getObjectIdentifier(MIRObject o) {
        return identifiers.get(loadedModels.containsKey(o) ? loadedModels.get(o) : o);
    }

    private void identify(MIRContent content) {
        if (!identifiers.containsKey(content)) {
            identifiers.put(content, new ObjectIdentifier(identifiers.size() + 1));
        }
    }
}
