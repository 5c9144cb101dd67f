/*
 * Unit tests that pin down three things: the code and message of each domain error, the default
 * naming of a Command, and how AuthHelper reads the Spring Security context. check compares
 * getCode and getMessage together, so changing either a code or its wording fails the test. The
 * AuthHelper test clears the context before and after it runs. SecurityContextHolder keeps the
 * authentication per thread by default, so a leftover one would leak into later tests.
 */
package cn.talrador.core.domain;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.talrador.core.domain.command.Command;
import cn.talrador.core.domain.command.exception.Command00001NotPermitException;
import cn.talrador.core.domain.command.exception.Command00002LockKeyIsNullException;
import cn.talrador.core.domain.command.exception.Command00003NotImplementException;
import cn.talrador.core.domain.entity.exception.Entity00001NotFoundException;
import cn.talrador.core.domain.entity.exception.Entity00002FillEntityException;
import cn.talrador.core.domain.entity.exception.Entity00003CleanEntityException;
import cn.talrador.core.domain.query.exception.Query00001NotAllowException;
import cn.talrador.core.domain.repository.exception.Repo00001StoreEventException;
import cn.talrador.core.domain.repository.exception.Repo00002StoreSnapshotException;
import cn.talrador.core.domain.repository.exception.Repo00003GetEntityException;
import cn.talrador.core.exception.BizException;
import cn.talrador.core.utils.AuthHelper;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.authority.AuthorityUtils;
import org.springframework.security.core.context.SecurityContextHolder;

class BizErrorsTest {

    /**
     * An empty command, so every value read from it comes from Command's default methods.
     */
    static class PayCommand implements Command {
    }

    /**
     * Both values are compared exactly, including the full-width punctuation in the messages.
     */
    void check(BizException e, String code, String message) {
        assertEquals(code, e.getCode());
        assertEquals(message, e.getMessage());
    }

    @Test
    void errorsGiveCodeAndMessage() {
        check(new Command00001NotPermitException("pay"), "CORE_DOMAIN_COMMAND_00001", "当前命令[pay]不允许执行,请检查权限");
        check(new Command00002LockKeyIsNullException("h"), "CORE_DOMAIN_COMMAND_00002", "当前命令[h]不允许执行,请检查权限");
        // When built from a command instance, the message shows the simple class name PayCommand
        // and not the nested type name.
        check(new Command00003NotImplementException(new PayCommand()), "CORE_DOMAIN_COMMAND_00003", "当前命令[PayCommand]处理逻辑未实现");
        check(new Entity00001NotFoundException("User", "7"), "CORE_DOMAIN_ENTITY_00001", "实体[type:User id:7]未找到,请尝试清理缓存或联系管理员.");
        check(new Entity00002FillEntityException("User", "7"), "CORE_DOMAIN_ENTITY_00002", "填充实体[type:User id:7]必要参数异常,请联系开发者.");
        check(new Entity00003CleanEntityException("User", "7"), "CORE_DOMAIN_ENTITY_00003", "清理实体[type:User id:7]必要参数异常,请联系开发者.");
        check(new Query00001NotAllowException(), "CORE_DOMAIN_QUERY_00001", "当前系统设置不允许直接查询,请发送Query请求");
        check(new Repo00001StoreEventException("User", "7"), "CORE_DOMAIN_REPO_00001", "仓储持久化实体[type:User id:7]异常.");
        // The snapshot error also takes the version, here 3. It appears after the id, with a space
        // before the closing bracket.
        check(new Repo00002StoreSnapshotException("User", "7", 3), "CORE_DOMAIN_REPO_00002", "仓储持久化实体快照[type:User id:7 version:3 ]异常.");
        check(new Repo00003GetEntityException("User", "7"), "CORE_DOMAIN_REPO_00003", "获取实体快照[type:User id:7]异常.");
    }

    @Test
    void commandDefaults() {
        PayCommand command = new PayCommand();
        // The default unique name is the type name, which for this nested class is
        // cn.talrador.core.domain.BizErrorsTest$PayCommand.
        assertEquals(PayCommand.class.getTypeName(), command.getCommandUniqueName());
        assertEquals("请在命令类型覆写getCommandDesc和getCommandUniqueName用于简洁标识命令", command.getCommandDesc());
    }

    @Test
    void authHelperWithAndWithoutAuthentication() {
        SecurityContextHolder.clearContext();
        // With no authentication, AuthHelper falls back to the user name automatic and an empty
        // role list.
        assertEquals("automatic", AuthHelper.getUserName());
        assertEquals(List.of(), AuthHelper.getRoles());
        // A username-password token with two authorities. getRoles is expected to return their
        // names in the order given.
        SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken("alice", "x",
                AuthorityUtils.createAuthorityList("ROLE_A", "ROLE_B")));
        assertEquals("alice", AuthHelper.getUserName());
        assertEquals(List.of("ROLE_A", "ROLE_B"), AuthHelper.getRoles());
        // Cleared again so this authentication does not stay on the test thread.
        SecurityContextHolder.clearContext();
    }
}
