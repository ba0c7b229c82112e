/*
 * Models a three-level tree of job types, each level with an id and a name. A top entry holds
 * ChildrenBean entries, and each ChildrenBean can hold ChildrenBean2 entries. All three classes
 * are Serializable, so a whole tree can be put in an Intent extra or a Bundle.
 */
package com.renvobex.android.entity;

import java.io.Serializable;
import java.util.List;

/**
 * The job type tree (user_type); a leaf ChildrenBean has children null.
 */
public class JobTypesEntity implements Serializable {
    private String id;
    private String name;
    /**
     * The second level of the tree, one step below this entry.
     */
    private List<ChildrenBean> children;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<ChildrenBean> getChildren() {
        return children;
    }

    public void setChildren(List<ChildrenBean> children) {
        this.children = children;
    }

    /**
     * Static, so it can be created without an outer JobTypesEntity, which a deserializer building
     * the tree needs.
     */
    public static class ChildrenBean implements Serializable {
        private String id;
        private String name;
        private List<ChildrenBean2> children;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<ChildrenBean2> getChildren() {
            return children;
        }

        public void setChildren(List<ChildrenBean2> children) {
            this.children = children;
        }

        /**
         * The deepest level: it has no children field, so the tree stops here.
         */
        public static class ChildrenBean2 implements Serializable {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }
        }
    }
}
