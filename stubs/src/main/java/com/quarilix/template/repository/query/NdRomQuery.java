/*
 * Stand-in for the platform SDK type com.quarilix.template.repository.query.NdRomQuery, which is not available to this build.
 * It holds only the members that this project calls.
 */
package com.quarilix.template.repository.query;

public class NdRomQuery {

    private String name;

    public String getName() {
        return name;
    }

    public NdRomQuery() {
    }

    public NdRomQuery(String name) {
        this.name = name;
    }

    /**
     * Runs the query: each item of the context's project whose text names the context's entity (other
     * than the entity's own item) is a result, held in an ItemHolder.
     */
    public Result execute(NdRomQueryContext context) throws com.quarilix.template.repository.NdRomException {
        NdRomQueryResultSet resultSet = new NdRomQueryResultSet();
        if (context instanceof NdPromDefaultQueryContext) {
            NdPromDefaultQueryContext c = (NdPromDefaultQueryContext) context;
            String entityName = nameOf(c.getEntity());
            Object ownItem = c.getEntity() instanceof com.quarilix.template.repository.NdPromItemContent
                    ? ((com.quarilix.template.repository.NdPromItemContent) c.getEntity()).getItem() : null;
            if (entityName != null && entityName.length() > 0 && c.getProject() != null) {
                for (com.quarilix.template.repository.NdPromDirectory d : c.getProject().getAllNonSystemDirectories()) {
                    for (com.quarilix.template.repository.NdRomEntry e : d.getEntries()) {
                        if (e instanceof com.quarilix.template.repository.NdPromItem && e != ownItem) {
                            com.quarilix.template.repository.NdPromItem item = (com.quarilix.template.repository.NdPromItem) e;
                            String text = item.getContent();
                            if (text != null && text.contains(entityName)) {
                                resultSet.addResult(new NdRomQueryResultItem(
                                        new com.quarilix.template.repository.objects.ItemHolder(item)));
                            }
                        }
                    }
                }
            }
        }
        return new Result(resultSet);
    }

    /** The name of a queried entity: its getName(), if it has one. */
    private static String nameOf(Object entity) {
        if (entity == null) {
            return null;
        }
        try {
            Object n = entity.getClass().getMethod("getName").invoke(entity);
            return n == null ? null : n.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    /** The outcome of a run. */
    public static class Result {
        private final NdRomQueryResultSet resultSet;

        public Result(NdRomQueryResultSet resultSet) {
            this.resultSet = resultSet;
        }

        public NdRomQueryResultSet getResultSet() {
            return resultSet;
        }
    }
}
