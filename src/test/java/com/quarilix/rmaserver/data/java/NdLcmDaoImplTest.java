/*
 * Tests the lifecycle DAOs on the shared test database. Processes are saved with a state id found
 * by name among the seeded states, then found by state, repository and project, and by instance.
 * The admin role's transitions out of APPROVAL_REQUESTED are read. A project's lifecycle status is
 * saved, updated, queried and deleted. The approver task list is checked to keep to one
 * repository.
 */
package com.quarilix.rmaserver.data.java;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.rmaserver.data.NdDataAccessorFactory;
import com.quarilix.rmaserver.data.NdIDecisionModelerProjectLCMDao;
import com.quarilix.rmaserver.data.NdILcmDao;
import com.quarilix.rmaserver.data.NdTestDatabase;
import com.quarilix.rmaserver.data.bean.NdDecisionModelerProjectLCMStatus;
import com.quarilix.rmaserver.data.bean.NdLcmProcess;
import com.quarilix.rmaserver.data.bean.NdLcmProcessStatusCode;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lifecycle data: processes, states and role mappings through NdLcmDaoImpl; project status through NdDecisionModelerProjectLCMDaoImpl. */
class NdLcmDaoImplTest {

    @BeforeAll
    static void database() throws Exception {
        NdTestDatabase.start();
    }

    /**
     * Scans all seeded states for the name; a missing name fails the test with an AssertionError
     * rather than giving null.
     */
    private static Long stateId(NdILcmDao lcm, String name) {
        for (Object o : lcm.getAllLCMProcessStates()) {
            NdLcmProcessStatusCode code = (NdLcmProcessStatusCode) o;
            if (name.equals(code.getState())) {
                return code.getStatusCodeId();
            }
        }
        throw new AssertionError("no state " + name);
    }

    @Test
    void storesProcessesAndAnswersStatesAndRoleMappings() {
        NdILcmDao lcm = NdDataAccessorFactory.getLCMDao();
        Long submitted = stateId(lcm, "APPROVAL_REQUESTED");

        NdLcmProcess process = new NdLcmProcess();
        process.setInstanceName("Eligibility");
        process.setInstanceLocation("/projects/Loans/rules/Eligibility");
        process.setProjectLocation("/projects/Loans");
        // Only this test saves processes in lcmRepo, which keeps the by-status lookup below to
        // exactly this one process.
        process.setRepositoryName("lcmRepo");
        process.setProcessStatusId(submitted);
        process.setLocked(Boolean.TRUE);
        process.setCreatedDttm(new Date());
        process.setLastUpdatedDttm(new Date());
        lcm.saveOrUpdate(process);

        List found = lcm.getLCMProcessesByStatusId(submitted, "lcmRepo", "/projects/Loans");
        assertEquals(1, found.size());
        assertEquals("Eligibility", ((NdLcmProcess) found.get(0)).getInstanceName());
        // The lookup by instance location, instance name and repository must give back the same
        // row as the one saved.
        assertEquals(process.getLcmProcessId(),
                lcm.getLcmProcess("/projects/Loans/rules/Eligibility", "Eligibility", "lcmRepo").getLcmProcessId());

        Long adminRole = NdDataAccessorFactory.getSeedData().getUserRoleAdminId();
        // For the seeded admin role, APPROVAL_REQUESTED is expected to lead to both APPROVED and
        // REWORK; on failure the message shows the list.
        List next = lcm.getNextStateIds(Collections.singletonList(adminRole), "APPROVAL_REQUESTED");
        assertTrue(next.contains("APPROVED") && next.contains("REWORK"), next.toString());
        // Two mappings are expected for this role and state, as many as the next states checked
        // above.
        assertEquals(2, lcm.getRoleStateMapping(Collections.singletonList(adminRole), "APPROVAL_REQUESTED").size());
    }

    @Test
    void keepsTheProjectLifecycleStatus() {
        NdIDecisionModelerProjectLCMDao dao = NdDataAccessorFactory.getDMProjectLCMDao();
        NdDecisionModelerProjectLCMStatus status = new NdDecisionModelerProjectLCMStatus();
        status.setProjectId("loans-1");
        status.setProjectName("Loans");
        status.setProjectLifeCycleStatus("SUBMITTED");
        // Saved as SUBMITTED, then updated through the same bean, so the read below shows whether
        // the update reached the store.
        dao.saveProjectLCMStatusInfo(status);

        status.setProjectLifeCycleStatus("APPROVED");
        dao.updateProjectLCMStatus(status);

        assertEquals("APPROVED", dao.findProjectLCMStatusById("loans-1").getProjectLifeCycleStatus());
        assertEquals(1, dao.getProjectsLCMStatusByStatus("APPROVED").size());
        // The delete returns a count, one here; afterwards the lookup by id gives null.
        assertEquals(1, dao.deleteProjectLCMStatus("loans-1"));
        assertEquals(null, dao.findProjectLCMStatusById("loans-1"));
    }

    @Test
    void listsAnApproversTasksOfTheGivenRepositoryOnly() {
        NdILcmDao lcm = NdDataAccessorFactory.getLCMDao();
        // The two processes differ only in repository, so the task list's repository argument
        // alone decides the count.
        for (String repo : new String[] {"taskRepo", "otherTaskRepo"}) {
            NdLcmProcess process = new NdLcmProcess();
            process.setInstanceName("Pricing");
            process.setInstanceLocation("/projects/Cards/rules/Pricing");
            process.setProjectLocation("/projects/Cards");
            process.setRepositoryName(repo);
            process.setProcessStatusId(stateId(lcm, "APPROVAL_REQUESTED"));
            process.setUserPartyId(77L);
            process.setLastUpdatedUserPartyId(77L);
            process.setLocked(Boolean.TRUE);
            process.setCreatedDttm(new Date());
            process.setLastUpdatedDttm(new Date());
            lcm.saveOrUpdate(process);
        }

        // Of the two processes saved above, only the one in taskRepo is expected back.
        List tasks = lcm.getCheckerList(1L, "task_list", Collections.singletonList("/projects/Cards"), false,
                "taskRepo", false, Collections.singletonList("Approver"), -1);
        assertEquals(1, tasks.size());
        assertEquals("taskRepo", ((NdLcmProcess) tasks.get(0)).getRepositoryName());
    }
}
