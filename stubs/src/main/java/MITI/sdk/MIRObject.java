//Part of the stand-in for the MIR SDK (no registry serves it): the generic core of the in-memory object model.
package MITI.sdk;

import MITI.MIRException;
import MITI.bridges.bridgelib.MIRBridgeLib;
import MITI.sdk.util.ObjectCollector;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * An object of a model: named attribute values, and roles that hold other objects in insertion
 * order. A child added to an owned role gets this object as parent; a linked role also puts this
 * object in the other's inverse role.
 */
public class MIRObject implements Serializable, Comparable<MIRObject> {
    private static long lastId = 0;
    private transient long id = ++lastId;
    private MIRObject parent;
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();
    private final Map<String, LinkedHashSet<MIRObject>> roles = new LinkedHashMap<String, LinkedHashSet<MIRObject>>();

    //A loaded copy gets ids of its own, so it never compares equal to the saved objects
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        id = ++lastId;
    }

    public int compareTo(MIRObject o) {
        return Long.compare(id, o.id);
    }

    public short getElementType() {
        return MIRElementType.getElementType(getClass());
    }

    public boolean isInstanceOf(short elementType) {
        return MIRElementType.isInstanceOf(this, elementType);
    }

    public MIRObject getParent() {
        return parent;
    }

    //The topmost model on the parent chain
    public MIRModel getRootModel() {
        MIRModel model = null;
        for (MIRObject o = this; o != null; o = o.parent) {
            if (o instanceof MIRModel) {
                model = (MIRModel) o;
            }
        }
        return model;
    }

    public String getPath() {
        return (parent == null ? "" : parent.getPath() + "/") + getString("name");
    }

    public void setFrom(MIRObject o) {
        values.putAll(o.values);
    }

    //Visits this object, then its owned children depth first
    public void depthTraversal(ObjectCollector collector) throws MIRException {
        collector.visit(this);
        for (MIRObject child : getPeers()) {
            if (child.parent == this) {
                child.depthTraversal(collector);
            }
        }
    }

    //Deletes the owned children and removes this object from its parent and from every peer
    public void delete() {
        for (MIRObject o : getPeers()) {
            if (o.parent == this) {
                o.delete();
            } else {
                o.forget(this);
            }
        }
        if (parent != null) {
            parent.forget(this);
        }
        parent = null;
        roles.clear();
    }

    private ArrayList<MIRObject> getPeers() {
        LinkedHashSet<MIRObject> peers = new LinkedHashSet<MIRObject>();
        for (Set<MIRObject> objects : roles.values()) {
            peers.addAll(objects);
        }
        return new ArrayList<MIRObject>(peers);
    }

    private void forget(MIRObject o) {
        for (Set<MIRObject> objects : roles.values()) {
            objects.remove(o);
        }
    }

    //Moves every link of this object onto another one, as when equal objects are merged
    void moveLinksTo(MIRObject o) {
        for (Map.Entry<String, LinkedHashSet<MIRObject>> role : roles.entrySet()) {
            for (MIRObject peer : role.getValue()) {
                if (peer.parent != this) {
                    for (Set<MIRObject> objects : peer.roles.values()) {
                        if (objects.remove(this)) {
                            objects.add(o);
                            o.set(role.getKey()).add(peer);
                        }
                    }
                }
            }
        }
    }

    boolean hasSameValues(MIRObject o) {
        return values.equals(o.values);
    }

    @SuppressWarnings("unchecked")
    protected <T> Set<T> set(String role) {
        return (Set<T>) (Set<?>) roles.computeIfAbsent(role, r -> new LinkedHashSet<MIRObject>());
    }

    protected <T> T one(String role) {
        Set<T> objects = set(role);
        return objects.isEmpty() ? null : objects.iterator().next();
    }

    //The first object of the role whose physical name, or name when it has none, is the one given
    protected <T extends MIRObject> T named(String role, String name) {
        Set<T> objects = set(role);
        for (T o : objects) {
            if (MIRBridgeLib.getPhysicalName(o).equals(name)) {
                return o;
            }
        }
        return null;
    }

    protected void own(String role, MIRObject child) {
        child.parent = this;
        set(role).add(child);
    }

    protected void link(String role, MIRObject other, String inverse) {
        if (other != null) {
            set(role).add(other);
            other.set(inverse).add(this);
        }
    }

    protected void unlink(String role, MIRObject other, String inverse) {
        set(role).remove(other);
        other.set(inverse).remove(this);
    }

    protected String getString(String name) {
        Object value = values.get(name);
        return value == null ? "" : (String) value;
    }

    protected boolean getBoolean(String name) {
        return Boolean.TRUE.equals(values.get(name));
    }

    protected int getInt(String name) {
        Object value = values.get(name);
        return value == null ? 0 : ((Number) value).intValue();
    }

    protected void setValue(String name, Object value) {
        values.put(name, value);
    }
}
