/*
 * Profiles a decision table against a dataset by keeping a graph of edges, each linking one
 * dataset record to one table condition, and answers count and membership queries from that graph.
 * ProfileModel.activate is the shown way an edge enters the graph, and subclasses supply the
 * tasks. start runs the tasks inline and setValidating submits them to a shared thread pool. After
 * setEndRow queues one condition, prepare or run handle it. Every full run builds a fresh
 * ProfileModel, and getResult and getConditionActivation throw unless the state reads FINISHED
 * with no recorded error.
 */
package com.quarilix.rmaserver.handlers.metaphor.profiler;

import com.quarilix.engines.rules.NdCompilationException;
import com.quarilix.engines.rules.NdCompilationMessage;
import com.quarilix.engines.rules.NdRulebaseCompilationMessage;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.rmaserver.handlers.metaphor.MetaphorDecTableHelper;
import com.quarilix.system.NdPooledExecutor;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel;
import com.quarilix.template.metaphor.dectable.NdDecTableRmaServerModel.PropertyExpressionDescriptor;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public abstract class AbstractProfiler implements DataProfiler
{
    /**
     * These are the same values as ERROR and ABORTED in NdDataProfileConstants, so getCurrentRow
     * reports them like the shared state codes.
     */
    protected static final int STATE_ERROR = 4;
    protected static final int STATE_ABORTED = 5;
    /**
     * Thread count of the single pool that getExecutor creates for all profilers.
     */
    protected static final int POOL_SIZE = 10;

    /**
     * Shared by every instance and created lazily; getExecutor is the only place it is assigned.
     */
    private static NdPooledExecutor executor;

    /**
     * The class-level lock makes concurrent first calls create just one pool, and it is set to
     * wait when blocked before any caller receives it.
     */
    protected static synchronized NdPooledExecutor getExecutor()
    {
        if ( executor == null )
        {
            executor = new NdPooledExecutor( POOL_SIZE );
            executor.waitWhenBlocked();
        }
        return executor;
    }

    /**
     * Column and property types kept as they are; the constructor, setTable and rewriteDescriptor
     * treat any other type as "string".
     */
    protected static final String[] VALID_TYPES = new String[] { "boolean", "integer", "real", "date", "time", "timestamp",
        "duration", "money" };


    /**
     * Exact, case-sensitive match against VALID_TYPES, so null or "Integer" gives false.
     */
    protected static boolean isValidType( String type )
    {
        for ( int i = 0; i < VALID_TYPES.length; i++ )
            if ( VALID_TYPES[i].equals( type ) )
                return true;

        return false;
    }

    private ProfileDataSet dataset;
    private DecisionTable profiledDataset;
    /**
     * Holds one of the state codes; outside the constructor it is written only through setState
     * and read through getCurrentRow.
     */
    private int state = NOT_INITIALIZED;
    /**
     * Last value given to setResult and returned by getProgress; it stays 0.0 until a subclass
     * sets it.
     */
    private double result;
    private Throwable error;
    private ProviderRegistry context;
    private String[] attributeTypes;
    private ProfileModel model;
    /**
     * Set by setEndRow; tells prepare and run whether a single-condition task must be built.
     */
    private boolean pending;
    private boolean live;

    /**
     * Tasks of the latest run, kept so that abort can cancel them.
     */
    private ProfileTask[] tasks;


    /**
     * Both the dataset and the table are required, and a null one throws. The listener is
     * registered before the column types are read. Unsupported types are rewritten in the
     * attribute array, so {"integer","text"} becomes {"integer","string"}.
     */
    AbstractProfiler( ProfileDataSet dataset, DecisionTable table, ProviderRegistry context ) throws ProfilerException
    {
        this.dataset = dataset;
        this.profiledDataset = table;

        if ( this.dataset == null || this.profiledDataset == null )
        {
            state = STATE_ERROR;
            throw new ProfilerException( NdStrings.get( "ProfilerCouldNotBeInitialized" ) );
        }

        this.context = context;
        profiledDataset.addListener( this );
        this.attributeTypes = this.getTable().getColumnTypes();

        for ( int i = 0; i < this.attributeTypes.length; i++ )
            if ( !isValidType( this.attributeTypes[i] ) )
                this.attributeTypes[i] = "string";

        this.state = READY;
    }


    @Override
    public void setTable( DecisionTable table ) throws ProfilerException
    {
        // Passing the current table does nothing; otherwise the listener moves from the old table
        // to the new one and the types are recomputed. The model is not rebuilt here, so it keeps
        // the old conditions until the next full run.
        if ( profiledDataset != null )
        {
            if ( profiledDataset.equals( table ) )
                return;
            else
                profiledDataset.removeListener( this );
        }


        this.profiledDataset = table;
        profiledDataset.addListener( this );
        this.attributeTypes = this.getTable().getColumnTypes();

        for ( int i = 0; i < this.attributeTypes.length; i++ )
            if ( !isValidType( this.attributeTypes[i] ) )
                this.attributeTypes[i] = "string";
    }


    /**
     * Each call replaces the model, dropping every edge and count of the previous run. On a
     * template failure the error is recorded and the state becomes STATE_ERROR before the
     * exception is rethrown.
     */
    protected void initModel() throws ProfilerException
    {
        try
        {
            model = new ProfileModel();
        }
        catch ( NdTemplateException e )
        {
            setError( e );
            setState( STATE_ERROR );
            throw new ProfilerException( getError() );
        }
    }


    /**
     * Both start and setValidating call initModel first, so implementations get the fresh model
     * from getModel.
     */
    protected abstract ProfileTask[] createTasks() throws ProfilerException;


    /**
     * Live variant: it records the flag, builds the model and tasks, and submits each task to the
     * shared pool, returning without waiting for them. A rejected or interrupted submission sets
     * STATE_ERROR; tasks submitted before it are not cancelled here.
     */
    @Override
    public synchronized void setValidating( boolean validating ) throws ProfilerException
    {
        this.setLive( validating );
        setState( validating ? RUNNING_LIVE_PROFILE : RUNNING_PROFILE );
        initModel();

        tasks = createTasks();

        for ( int i = 0; i < tasks.length; i++ )
        {
            try
            {
                getExecutor().execute( tasks[i] );

            }
            catch ( IllegalStateException e )
            {
                setState( STATE_ERROR );
                throw new ProfilerException( e );
            }
            catch ( InterruptedException e )
            {
                setState( STATE_ERROR );
                throw new ProfilerException( e );
            }
        }
    }


    /**
     * Runs every task in turn on the caller's thread and marks FINISHED after the last one
     * returns. Because both methods are synchronized, an abort from another thread waits until
     * this call ends.
     */
    @Override
    public synchronized void start() throws ProfilerException
    {
        setState( RUNNING_PROFILE );
        initModel();

        tasks = createTasks();

        for ( int i = 0; i < tasks.length; i++ )
            tasks[i].run();

        setState( FINISHED );
    }


    /**
     * Marks the profiler aborted even when no tasks exist yet, then asks each task of the last run
     * to cancel.
     */
    @Override
    public synchronized void abort()
    {
        setState( STATE_ABORTED );

        if ( tasks == null || tasks.length < 1 )
            return;

        for ( int i = 0; i < tasks.length; i++ )
            tasks[i].cancel();

    }


    /**
     * Builds the task for the single condition queued by setEndRow.
     */
    protected abstract ProfileTask createSingleTask() throws ProfilerException;


    /**
     * Asynchronous counterpart of run. When a condition is pending, its task is submitted to the
     * shared pool and any submission failure is wrapped. With nothing pending, the state goes
     * straight to FINISHED.
     */
    @Override
    public void prepare() throws ProfilerException
    {
        setState( RUNNING_PROFILE );

        if ( isPending() )
        {
            tasks = new ProfileTask[] { createSingleTask() };
            ProfileTask task = tasks[0];

            try
            {
                getExecutor().execute( task );
            }
            catch ( Exception e )
            {
                throw new ProfilerException( e );
            }
        }
        else
            this.setState( FINISHED );
    }


    /**
     * Works like prepare but runs the single task on the calling thread and wraps any exception it
     * throws. The new one-element array replaces the previous run's tasks, so a later abort
     * cancels only this task.
     */
    @Override
    public void run() throws ProfilerException
    {
        setState( RUNNING_PROFILE );

        if ( isPending() )
        {
            tasks = new ProfileTask[] { createSingleTask() };
            ProfileTask task = tasks[0];

            try
            {
                task.run();
            }
            catch ( Exception e )
            {
                throw new ProfilerException( e );
            }
        }
        else
            this.setState( FINISHED );
    }


    /**
     * Returns the live flag set by setLive or setValidating.
     */
    @Override
    public boolean isFinished()
    {
        return live;
    }


    @Override
    public void setLive( boolean liveStart )
    {
        this.live = liveStart;
    }


    protected ProfileModel getModel()
    {
        return model;
    }


    /**
     * A recorded error takes precedence and is rethrown wrapped instead of returning the progress
     * value.
     */
    @Override
    public double getProgress() throws ProfilerException
    {
        if ( getError() != null )
        {
            throw new ProfilerException( getError() );
        }

        return result;
    }


    protected synchronized void setResult( double result )
    {
        this.result = result;
    }


    /**
     * Returns the state code; getResult and getConditionActivation compare it with FINISHED.
     */
    @Override
    public synchronized int getCurrentRow()
    {
        return state;
    }


    protected synchronized void setState( int i )
    {
        this.state = i;
    }


    @Override
    public synchronized Throwable getError()
    {
        return error;
    }


    protected synchronized void setError( Throwable e )
    {
        error = e;
    }


    @Override
    public DecisionTable getTable()
    {
        return profiledDataset;
    }


    @Override
    public ProfileDataSet getDataSet()
    {
        return dataset;
    }


    protected ProviderRegistry getContext()
    {
        return context;
    }


    protected String[] getAttributeTypes()
    {
        return attributeTypes;
    }


    /**
     * Number of edges in the model: those added through activate minus those removed along with
     * their condition.
     */
    @Override
    public int getTotalRules()
    {
        return this.getModel().getActiveCount();
    }


    /**
     * Number of records linked to the condition at this index.
     */
    @Override
    public int getActivationCount2( int index )
    {
        return this.getModel().getConditionNode( index ).getEdgeCount();
    }


    /**
     * Number of conditions linked to the record at this index.
     */
    @Override
    public int getOverlapCountFor( int index )
    {
        return this.getModel().getRecordNode( index ).getEdgeCount();
    }


    /**
     * Follows every edge of the record node to its condition. If record 2 is linked to conditions
     * 0 and 3, the result holds those two rows in the order the edges were added.
     */
    @Override
    public TableRow[] getConditions( int recordIndex )
    {
        Vector nodeEdges = this.getModel().getRecordNode( recordIndex ).getEdges();
        int totalSize = nodeEdges.size();
        Vector edges = new Vector();

        for ( int i = 0; i < totalSize; i++ )
        {
            edges.addElement( ( (NodeEdge)nodeEdges.elementAt( i ) ).getConditionNode().getCondition2() );
        }

        TableRow[] activationIds = new TableRow[totalSize];
        edges.copyInto( activationIds );
        return activationIds;
    }


    /**
     * Valid only after a finished run without error. Otherwise a recorded error is wrapped and
     * thrown, or else an invalid-state message is thrown. The returned records follow the
     * condition's edge order.
     */
    @Override
    public ConditionActivation getConditionActivation( int conditionId ) throws ProfilerException
    {

        Throwable exception = getError();

        if ( getCurrentRow() != FINISHED || exception != null )
        {
            throw exception == null ? new ProfilerException( NdStrings.get( "InvalidProfilerState" ) )
                : new ProfilerException( exception );
        }

        ConditionNode2 node = getModel().getConditionNode( conditionId );
        Vector nodeEdges = node.getEdges();
        ProfileRecord[] records = new ProfileRecord[nodeEdges.size()];

        for ( int i = 0; i < records.length; i++ )
        {
            records[i] = ( (NodeEdge)nodeEdges.elementAt( i ) ).getRecordNode().getRecord2();
        }

        return new _ProfileInfoImpl( node.getEdgeCount(), node.getCondition2(), records );
    }


    /**
     * Same precondition as getConditionActivation; the snapshot is built from this profiler.
     */
    @Override
    public ProfileResult getResult() throws ProfilerException
    {
        Throwable exception = getError();

        if ( getCurrentRow() != FINISHED || exception != null )
        {
            throw exception == null ? new ProfilerException( NdStrings.get( "InvalidProfilerState" ) )
                : new ProfilerException( NdStrings.get( "InvalidProfilerState" ), exception );
        }

        ProfileResult snapshot = new ProfileSnapshot( this );

        return snapshot;
    }


    @Override
    public void setMinRow( int row ) throws ProfilerException
    {
        this.start();
    }


    @Override
    public void setMaxRow( int row ) throws ProfilerException
    {
        this.start();
    }


    @Override
    public void setBatchSize( int size )
    {
        getModel().removeCondition( size );
    }


    /**
     * Removes the condition at startRow together with its edges, re-creates it from the table at
     * the same index, and marks it pending for prepare or run.
     */
    @Override
    public void setStartRow( int startRow ) throws ProfilerException
    {
        setBatchSize( startRow );
        setEndRow( startRow );
    }


    @Override
    public void setEndRow( int row ) throws ProfilerException
    {
        // Inserts a new node without edges, read from the table at this index; later conditions
        // shift up by one.
        getModel().insertCondition( row );
        setPending( true );
    }


    /**
     * Swaps the condition nodes at the two indices; each node's edges move with it.
     */
    @Override
    public void setRange( int startRow, int endRow )
    {
        ProfileModel model = getModel();
        ConditionNode2 node = model.getConditionNode( startRow );
        model.setConditionNode( startRow, model.getConditionNode( endRow ) );
        model.setConditionNode( endRow, node );
    }


    protected boolean isPending()
    {
        return pending;
    }


    protected void setPending( boolean pending )
    {
        this.pending = pending;
    }


    // indices of the conditions flagged as constant
    protected int[] getConstantConditionIndices()
    {
        // With constant flags {true, false, true} the result is {0, 2}. Every node starts as
        // constant in createConditionNode, so an index drops out only after something clears its
        // flag.
        Vector indices = new Vector();
        int size = getModel().conditions.size();

        for ( int i = 0; i < size; i++ )
        {
            if ( getModel().getConditionNode( i ).isConstant() )
                indices.addElement( new Integer( i ) );
        }

        int[] result = new int[indices.size()];

        for ( int i = 0; i < result.length; i++ )
            result[i] = ( (Integer)indices.elementAt( i ) ).intValue();

        return result;
    }

    /**
     * Owns the graph: one record node for each dataset record, fixed when the model is built, and
     * one condition node for each table row. Conditions are kept in a list, so they can be
     * inserted and removed by index. The synchronized methods share this model's lock, so
     * concurrent calls on the model run one at a time.
     */
    protected class ProfileModel
    {
        private final RecordNode[] records;
        private final List conditions;
        /**
         * Edges added through activate minus edges removed together with their condition.
         */
        private int activeCount = 0;


        /**
         * Record and condition counts are read when the model is built. A failure in
         * createConditionNode escapes as a runtime exception.
         */
        ProfileModel() throws NdTemplateException
        {
            records = new RecordNode[getDataSet().getRecordCount()];
            int count = getDataSet().getRecordCount();

            for ( int i = 0; i < count; i++ )
                records[i] = new RecordNode( (ProfileRecord)getDataSet().getRecord( i ) );

            conditions = new ArrayList();

            for ( int i = 0; i < getTable().getRowCount2(); i++ )
                conditions.add( createConditionNode( i ) );
        }


        public synchronized ConditionNode2 insertCondition( int index )
        {
            ConditionNode2 condition = createConditionNode( index );
            conditions.add( index, condition );
            return condition;
        }


        /**
         * Every edge of the condition is detached from both its nodes and subtracted from the
         * count before the node leaves the list, so no record keeps an edge to a removed
         * condition. Conditions after the index shift down by one.
         */
        public synchronized void removeCondition( int index )
        {
            Vector edges = getConditionNode( index ).getEdges();
            NodeEdge edge;

            // removing an edge shrinks the same vector, so walk it from the end
            for ( int j = edges.size() - 1; j >= 0; j-- )
            {
                edge = (NodeEdge)edges.elementAt( j );
                edge.getConditionNode().removeEdge( edge );
                edge.getRecordNode().removeEdge( edge );
                activeCount--;
            }

            conditions.remove( index );
        }


        public synchronized RecordNode getRecordNode( int index )
        {
            return records[index];
        }


        public synchronized ConditionNode2 getConditionNode( int index )
        {
            return (ConditionNode2)conditions.get( index );
        }


        public synchronized void setConditionNode( int index, ConditionNode2 condition )
        {
            conditions.set( index, condition );
        }


        /**
         * Both indices are read before either addEdge call. This order is needed because each
         * addEdge overwrites the edge's matching index with -1. The edge ends up in the lists of
         * both nodes.
         */
        synchronized void activate( NodeEdge e )
        {
            activeCount++;
            ConditionNode2 condition = getConditionNode( e.getConditionIndex() );
            RecordNode record = getRecordNode( e.getRecordIndex() );
            condition.addEdge( e );
            record.addEdge( e );
        }


        public synchronized int getActiveCount()
        {
            return activeCount;
        }
    }

    /**
     * Base of both node kinds; getEdges hands callers the live edge list itself.
     */
    protected class ProfileNode
    {
        private Vector edges = new Vector();


        ProfileNode()
        {
        }


        protected synchronized void addEdge( NodeEdge edge )
        {
            edges.addElement( edge );
        }


        protected synchronized void removeEdge( NodeEdge edge )
        {
            edges.removeElement( edge );
        }


        protected synchronized Vector getEdges()
        {
            return edges;
        }


        public synchronized int getEdgeCount()
        {
            return getEdges().size();
        }
    }

    protected class RecordNode extends ProfileNode
    {
        private ProfileRecord record;


        public RecordNode( ProfileRecord record )
        {
            super();
            this.record = record;
        }


        public ProfileRecord getRecord2()
        {
            return record;
        }


        /**
         * Attaching links the edge to this node and sets its record index to -1, so after
         * activation the edge reaches its record by reference only.
         */
        @Override
        protected synchronized void addEdge( NodeEdge edge )
        {
            super.addEdge( edge );
            edge.setRecordNode( this );
            edge.setRecordIndex( -1 );
        }
    }

    protected class ConditionNode2 extends ProfileNode
    {
        private TableRow condition;
        private boolean constant;


        public ConditionNode2( TableRow condition )
        {
            super();
            this.condition = condition;
        }


        public boolean isConstant()
        {
            return constant;
        }


        public void setConstant( boolean constant )
        {
            this.constant = constant;
        }


        public TableRow getCondition2()
        {
            return condition;
        }


        public void setCondition( TableRow condition )
        {
            this.condition = condition;
        }


        /**
         * Mirrors RecordNode.addEdge on the condition side and sets the condition index to -1.
         */
        @Override
        protected synchronized void addEdge( NodeEdge edge )
        {
            super.addEdge( edge );
            edge.setConditionNode( this );
            edge.setConditionIndex( -1 );
        }

    }

    /**
     * Created with the two indices of a match; activate resolves them into node references, after
     * which both indices read -1.
     */
    protected class NodeEdge
    {
        private int conditionIndex;
        private int recordIndex;
        private ConditionNode2 conditionNode;
        private RecordNode recordNode;


        NodeEdge( int conditionIndex, int recordIndex )
        {
            this.conditionIndex = conditionIndex;
            this.recordIndex = recordIndex;
        }


        public int getConditionIndex()
        {
            return conditionIndex;
        }


        public int getRecordIndex()
        {
            return recordIndex;
        }


        public void setConditionIndex( int index )
        {
            conditionIndex = index;
        }


        public void setRecordIndex( int index )
        {
            recordIndex = index;
        }


        public ConditionNode2 getConditionNode()
        {
            return conditionNode;
        }


        public void setConditionNode( ConditionNode2 conditionNode )
        {
            this.conditionNode = conditionNode;
        }


        public RecordNode getRecordNode()
        {
            return recordNode;
        }


        public void setRecordNode( RecordNode recordNode )
        {
            this.recordNode = recordNode;
        }
    }

    protected interface ProfileTask extends Runnable
    {
        final double THRESHOLD_LOW = 5d;
        final double THRESHOLD_HIGH = 25d;


        double getProgress();


        boolean isFinished();


        void cancel();
    }


    /**
     * Reads the table row at the index. A template error sets STATE_ERROR and is rethrown
     * unchecked, which lets callers such as insertCondition declare no checked exception. Each new
     * node starts as constant.
     */
    protected ConditionNode2 createConditionNode( int index )
    {
        TableRow crt = null;

        try
        {
            crt = getTable().getCondition( index );
        }
        catch ( NdTemplateException e )
        {
            setState( STATE_ERROR );
            throw new NdWrappedRuntimeException( e );
        }
    
        ConditionNode2 node = new ConditionNode2( crt );
        node.setConstant( true );

        return node;
    }


    /**
     * Returns a new descriptor and leaves desc as it is. Each constant property expression is
     * replaced in the source by its quoted last dot-separated part, so order.status becomes
     * "status", and is dropped from the list. Other properties are kept, and those with
     * unsupported types are rewrapped to report "string". A syntax error during substitution is
     * wrapped in ProfilerException.
     */
    protected static NdDecTableRmaServerModel.CellSrlDescriptor rewriteDescriptor( final NdDecTableRmaServerModel.CellSrlDescriptor desc ) throws ProfilerException
    {
        String srl = desc.getSrl();
        Vector properties = new Vector();
        PropertyExpressionDescriptor[] descriptors = desc.getPropertyDescriptors();

        for ( int j = 0; j < descriptors.length; j++ )
        {
            final PropertyExpressionDescriptor dd = descriptors[j];
            final String propertyExpression = dd.getPropertyExpression();

            if ( dd.isConstant() )
            {
                String[] parts = MetaphorDecTableHelper.tokenize( propertyExpression, "." );

                try
                {
                    srl = MetaphorDecTableHelper.substituteRegex( srl, propertyExpression, "\"" + parts[parts.length - 1] + "\"" );
                }
                catch ( NdRegExSyntaxException e )
                {
                    throw new ProfilerException( e );
                }
            }
            else
            {
                if ( isValidType( dd.getPropertyType() ) )
                {
                    properties.addElement( dd );
                }
                else
                {
                    properties.addElement( new PropertyExpressionDescriptor()
                    {
                        @Override
                        public boolean isConstant()
                        {
                            return false;
                        }


                        @Override
                        public String getPropertyType()
                        {
                            return "string";
                        }


                        @Override
                        public String getPropertyExpression()
                        {
                            return propertyExpression;
                        }
                    } );
                }
            }
        }

        // srl is reassigned in the loop, so a final copy is needed for the anonymous class.
        final String s = srl;

        final PropertyExpressionDescriptor[] descriptors2 = new PropertyExpressionDescriptor[properties.size()];
        properties.copyInto( descriptors2 );

        return new NdDecTableRmaServerModel.CellSrlDescriptor()
        {
            @Override
            public String getSrl()
            {
                return s;
            }


            @Override
            public PropertyExpressionDescriptor[] getPropertyDescriptors()
            {
                return descriptors2;
            }
        };
    }


    /**
     * Any throwable other than a compilation exception is returned unchanged.
     */
    protected static Throwable wrapCompilationError( Throwable t, String srl )
    {
        if ( t instanceof NdCompilationException )
        {
            NdCompilationException e = (NdCompilationException)t;
            NdCompilationMessage[] m = e.getMessages();

            NdRulebaseCompilationMessage rDetails = null;

            // Only the first rulebase message is used to point at a source line.
            for ( int i = 0; i < m.length; i++ )
            {
                NdCompilationMessage detail = m[i];

                if ( detail instanceof NdRulebaseCompilationMessage )
                {
                    rDetails = (NdRulebaseCompilationMessage)detail;
                    break;
                }
            }

            if ( rDetails != null && srl != null )
            {
                String[] lines = MetaphorDecTableHelper.tokenize( srl, "\n" );
                int line = rDetails.getSourcePosition().getLine();

                if ( line < lines.length )
                    return new ProfilerException( NdStrings.format( "EvalFailedDetailed", String.valueOf( line ), lines[line],
                        rDetails.getText() ), e );
                else
                    return t;
            }
            else
            {
                // Without a usable line, the distinct messages are joined in first-seen order,
                // each followed by a newline, so {"a","b","a"} gives "a\nb\n".
                String[] messages = e.getMessageStrings();
                String text = "";
                Map messageFilter = new HashMap();

                for ( int i = 0; i < messages.length; i++ )
                {
                    if ( !messageFilter.containsKey( messages[i] ) )
                    {
                        text += ( messages[i] + "\n" );
                        messageFilter.put( messages[i], Boolean.TRUE );
                    }
                }

                return new ProfilerException( NdStrings.format( "EvalFailed", text ), e );
            }
        }
        else
            return t;
    }

    /**
     * Value holder returned by getConditionActivation; it returns the record array exactly as it
     * received it.
     */
    public class _ProfileInfoImpl implements ConditionActivation
    {
        private int activationCount;
        private TableRow condition;
        private ProfileRecord[] records;


        _ProfileInfoImpl( int activationCount, TableRow condition, ProfileRecord[] records )
        {
            this.activationCount = activationCount;
            this.condition = condition;
            this.records = records;
        }


        @Override
        public int getActivationCount()
        {
            return activationCount;
        }


        @Override
        public TableRow getCondition()
        {
            return condition;
        }


        @Override
        public ProfileRecord[] getRecords()
        {
            return records;
        }
    }
}
