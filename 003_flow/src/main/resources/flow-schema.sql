create table if not exists flow_approval_history (
    approval_id varchar(64) primary key,
    business_id varchar(255),
    category varchar(255),
    process_id varchar(64),
    task_id varchar(64),
    action varchar(64),
    comment varchar(1024),
    approval_date timestamp,
    approval_user_id varchar(255),
    approval_user_name varchar(255)
);
